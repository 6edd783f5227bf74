/*
 * Lays out and draws paged dialog text on a J2ME Graphics. setScript stores a script and copies
 * the current page into pageText. nextPage and previousPage move the page index with wrap-around
 * and copy the new page in. Each drawText call lays out and draws pageText one character at a
 * time, with colour markers, an optional speaker name box and portrait, and, when clipped, a
 * typewriter reveal driven by drawCount. reset clears the page state so that a new script can be
 * set.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DialogText {

    public AssetManager host;
    /**
     * Incremented on each drawText call and zeroed on page change and reset; when clipped, it caps
     * how many characters are drawn, so each call shows one more character.
     */
    public int drawCount;
    /**
     * Pixel width a row may reach before wrapping; setScript sets it to the given width plus 13.
     */
    public int lineWidth;
    public String script;
    /**
     * Zero-based index of the page held in pageText; pageCount is the number of pages read from
     * the script.
     */
    public int pageIndex;
    public int pageCount;
    public int lineHeight;
    /**
     * Holds only the current page's text, which drawText may rewrite in place when it expands '&'.
     */
    public StringBuffer pageText;
    /**
     * When true, drawText stops after drawCount characters.
     */
    public boolean clipped;
    public Font font;

    public DialogText(AssetManager host) {
        script = "";
        pageText = new StringBuffer();
        this.host = host;
        font = Font.getDefaultFont();
    }

    // Pages in the script are delimited by "<index>$" markers; the page count sits before the last '$'.
    public final void setScript(String text, boolean clip, int width, int height) {
        // Returning early on an equal script keeps repeated calls from appending the same page
        // again.
        if (script != null && script.equals(text)) {
            return;
        }
        script = text;
        clipped = clip;
        // Page k runs from just after its "k$" marker up to the "(k+1)$" marker, so even the last
        // page needs a following marker; the skip is 2 for one-digit indexes and 3 for two-digit
        // ones, since "12$" is three characters.
        pageText.append(text.substring(text.indexOf(pageIndex + "$") + ((pageIndex > 9) ? 3 : 2), text.indexOf((pageIndex + 1) + "$")));
        // The count is the one or two characters just before the last '$', trimmed; for example, a
        // script ending " 3$" gives 3.
        pageCount = Integer.parseInt(text.substring(text.lastIndexOf('$') - 2, text.lastIndexOf('$')).trim());
        lineWidth = width + 13;
        lineHeight = height;
    }

    public final void reset() {
        script = null;
        // setScript appends to pageText, so clearing it here lets the next script start from an
        // empty page.
        pageText.delete(0, pageText.length());
        pageCount = 0;
        pageIndex = 0;
        drawCount = 0;
        // Only at this exact storyId, region, zone and step does clearing the dialog also move the
        // host to scene 5.
        if (GameData.storyId == 0 && GameData.region == 2 && GameData.zone == 2 && GameData.step == 8) {
            host.changeScene((short) 5);
        }
    }

    public final void drawText(Graphics g, int x, int y, int color) {
        char ch;
        // textIndex counts characters laid out, and xIndex counts characters skipped (the name
        // header and markers), so the buffer position is always their sum.
        int textIndex = 0;
        int xIndex = 0;
        // Both the portrait and the text start 3 pixels left of the given x.
        x -= 3;
        int line = 0;
        int row = 0;
        // wasWrapped records whether the previous character started a new row, so two wraps in a
        // row, such as a width overflow followed by '\n', advance only one row.
        boolean wasWrapped = false;
        boolean wrapped = false;
        drawCount++;

        // A page starting with '{' or '}' carries a speaker name on its first line.
        if ((ch = pageText.charAt(0)) == '{' || ch == '}') {
            String name = "";
            do {
                // Reading starts at index 1, skipping the opening '{' or '}'.
                xIndex++;
                if ((ch = pageText.charAt(xIndex)) == '\n') {
                    name = name.trim();
                    // When a portrait is drawn, the text shifts 58 pixels right to clear it.
                    if (drawFace(g, name, x, y)) {
                        x += 58;
                    }
                    // The name box is drawn whether or not a face is found: a 75x21 border panel
                    // with a 73x20 black panel inside it.
                    Renderer.fillPanel(g, 3, GameData.screenHeight - 65 - 39 - 18, 75, 21, 0xbdb29c);
                    Renderer.fillPanel(g, 4, GameData.screenHeight - 65 - 38 - 18, 73, 20, 0);
                    g.setColor(0xdbf23e);
                    g.setFont(Renderer.font);
                    // The name is centred at x 40 within the name box.
                    g.drawString(name, 40, GameData.screenHeight - 65 - 19 - 17 - 18 - GameData.offsetY, Graphics.TOP | Graphics.HCENTER);
                    // Stepping past the '\n' makes the body begin on the line after the name.
                    xIndex++;
                    break;
                }
                if (ch == '&') {
                    // An '&' in the name line replaces everything read so far with the hero's
                    // name.
                    name = "Vinh hi\u00ean";
                    continue;
                }
                name += ch;
            } while (true);
        }
        do {
            // '&' is replaced by the hero's name, highlighted character by character.
            if ((ch = pageText.charAt(textIndex + xIndex)) == '&') {
                // The expansion is written into pageText, so it happens once per page; later calls
                // find the '@'-prefixed letters already there, and character counts stay stable
                // between calls.
                pageText.deleteCharAt(textIndex + xIndex);
                String hero = "Vinh hi\u00ean";
                int offset = 0;
                for (int n = 0; n < hero.length(); n++) {
                    // Each letter of the hero string gets its own '@', so a name of n letters
                    // becomes 2n characters, all drawn in the '@' colour.
                    pageText.insert((textIndex + xIndex) + offset, '@');
                    offset++;
                    pageText.insert((textIndex + xIndex) + offset, hero.charAt(n));
                    offset++;
                }

                ch = pageText.charAt(textIndex + xIndex);
            }
            // '@', '#' and '%' color the character that follows them.
            if (ch == '@') {
                // The marker is consumed through xIndex, not textIndex, so it takes no width and
                // does not count toward the reveal.
                xIndex++;
                ch = pageText.charAt(textIndex + xIndex);
                g.setColor(0xffff);
            } else if (ch == '#') {
                xIndex++;
                ch = pageText.charAt(textIndex + xIndex);
                g.setColor(0xff9292);
            } else if (ch == '%') {
                xIndex++;
                ch = pageText.charAt(textIndex + xIndex);
                g.setColor(0x8787ff);
            } else {
                g.setColor(color);
            }
            int width = font.charWidth(ch);
            if (line + width > lineWidth) {
                line = 0;
                row++;
                wrapped = true;
            } else if (ch == '\n') {
                line = 0;
                row++;
                wrapped = true;
            }
            if (wrapped && wasWrapped) {
                row--;
            }
            wasWrapped = wrapped;
            wrapped = false;
            // This check comes after layout but before drawing; with drawCount 3, the characters
            // at textIndex 0, 1 and 2 are drawn and the loop stops at 3.
            if (clipped && drawCount == textIndex) {
                break;
            }
            // Control characters still take part in layout but are not drawn.
            if (ch != '\n' && ch != '\b' && ch != '\t' && ch != '\r' && ch != '\f') {
                g.setFont(Renderer.font);
                g.drawChar(ch, x + line, y + lineHeight * row - 18 - GameData.offsetY, Graphics.TOP | Graphics.LEFT);
            }
            // Spaces and newlines at the start of a row add no width, so a wrapped row does not
            // begin indented.
            if (line != 0 || ch != ' ' && ch != '\n') {
                line += width;
            }
            textIndex++;
            // Layout ends when the combined position reaches the end of the page text.
            if (textIndex + xIndex >= pageText.length()) {
                break;
            }
        } while (true);
    }

    public final void nextPage() {
        drawCount = 0;
        pageIndex++;
        // Paging wraps around; with pageCount 3, moving forward from index 2 goes back to 0.
        if (pageIndex >= pageCount) {
            pageIndex = 0;
        }
        pageText.delete(0, pageText.length());
        pageText.append(script.substring(script.indexOf(pageIndex + "$") + ((pageIndex > 9) ? 3 : 2), script.indexOf((pageIndex + 1) + "$")));
    }

    public final void previousPage() {
        drawCount = 0;
        pageIndex--;
        // Moving back from index 0 goes to pageCount - 1.
        if (pageIndex < 0) {
            pageIndex = pageCount - 1;
        }
        pageText.delete(0, pageText.length());
        pageText.append(script.substring(script.indexOf(pageIndex + "$") + ((pageIndex > 9) ? 3 : 2), script.indexOf((pageIndex + 1) + "$")));
    }

    /**
     * Maps a speaker name to a portrait image under "face/", draws it framed at (x, y) and returns
     * whether the name was known; unknown names draw nothing and return false.
     */
    private boolean drawFace(Graphics g, String name, int x, int y) {
        boolean draw = false;
        String path = "";

        // Matches are exact and case-sensitive; two of the entries accept either of two names for
        // the same image.
        if (name.equals("Vinh hi\u00ean")) {
            path = "c_face";
            draw = true;
        } else if (name.equals("M\u01b0u si\u0303")) {
            path = "c_face_n";
            draw = true;
        } else if (name.equals("L\u01b0u Bi\u0323")) {
            path = "n_face_2_000";
            draw = true;
        } else if (name.equals("Quan Vu\u0303")) {
            path = "n_face_2_001";
            draw = true;
        } else if (name.equals("Tr\u01b0\u01a1ng Phi")) {
            path = "n_face_2_002";
            draw = true;
        } else if (name.equals("Ch\u01b0 Ca\u0301t L\u01b0\u01a1\u0323ng") || name.equals("Ch\u01b0 ca\u0301t kh\u00f4\u0309ng minh")) {
            path = "n_face_2_003";
            draw = true;
        } else if (name.equals("Ba\u0300ng th\u00f4\u0301ng")) {
            path = "n_face_2_004";
            draw = true;
        } else if (name.equals("Tri\u00ea\u0323u v\u00e2n")) {
            path = "n_face_2_005";
            draw = true;
        } else if (name.equals("Ma\u0303 l\u01b0\u01a1ng")) {
            path = "n_face_2_006";
            draw = true;
        } else if (name.equals("T\u01b0\u0300 th\u01b0\u0301")) {
            path = "n_face_2_007";
            draw = true;
        } else if (name.equals("Ma\u0303 si\u00eau")) {
            path = "n_face_2_008";
            draw = true;
        } else if (name.equals("Hoa\u0300ng trung")) {
            path = "n_face_2_009";
            draw = true;
        } else if (name.equals("Tr\u01b0\u01a1ng gia\u0301c")) {
            path = "n_face_4_003";
            draw = true;
        } else if (name.equals("L\u01b0\u0303 B\u00f4\u0301")) {
            path = "n_face_4_002";
            draw = true;
        } else if (name.equals("\u0110\u00f4\u0309ng tra\u0301c")) {
            path = "n_face_4_001";
            draw = true;
        } else if (name.equals("\u0110a\u0300o khi\u00eam")) {
            path = "n_face_4_004";
            draw = true;
        } else if (name.equals("Ta\u0300o thao")) {
            path = "n_face_1_000";
            draw = true;
        } else if (name.equals("Ti ma\u0303 y\u0301")) {
            path = "n_face_1_001";
            draw = true;
        } else if (name.equals("Ha\u0323 h\u00e2\u0300u thu\u00e2\u0300n")) {
            path = "n_face_1_002";
            draw = true;
        } else if (name.equals("Ha\u0323 h\u00e2\u0300u uy\u00ean")) {
            path = "n_face_1_003";
            draw = true;
        } else if (name.equals("T\u00f4n du")) {
            path = "n_face_1_004";
            draw = true;
        } else if (name.equals("T\u00f4n vu\u0303")) {
            path = "n_face_1_005";
            draw = true;
        } else if (name.equals("Qua\u0301ch gia")) {
            path = "n_face_1_006";
            draw = true;
        } else if (name.equals("\u0110i\u00ea\u0309n vi")) {
            path = "n_face_1_007";
            draw = true;
        } else if (name.equals("H\u01b0\u0301a tr\u01b0\u0309")) {
            path = "n_face_1_008";
            draw = true;
        } else if (name.equals("Tr\u01b0\u01a1ng li\u00eau")) {
            path = "n_face_1_009";
            draw = true;
        } else if (name.equals("T\u00f4n quy\u00ea\u0300n")) {
            path = "n_face_3_000";
            draw = true;
        } else if (name.equals("Cam tr\u01b0\u0303")) {
            path = "n_face_3_002";
            draw = true;
        } else if (name.equals("L\u00f4\u0303 tu\u0301c")) {
            path = "n_face_3_003";
            draw = true;
        } else if (name.equals("Chu du")) {
            path = "n_face_3_004";
            draw = true;
        } else if (name.equals("Ch\u01b0 ca\u0301t c\u00e2\u0309n")) {
            path = "n_face_3_005";
            draw = true;
        } else if (name.equals("R\u00e2\u0301t s\u01b0\u0309 t\u01b0\u0300")) {
            path = "n_face_3_006";
            draw = true;
        } else if (name.equals("Tri\u0300nh ph\u00f4\u0309")) {
            path = "n_face_3_007";
            draw = true;
        } else if (name.equals("L\u01b0\u0303 m\u00f4ng")) {
            path = "n_face_3_008";
            draw = true;
        } else if (name.equals("Hoa\u0300ng ca\u0301i")) {
            path = "n_face_3_009";
            draw = true;
        } else if (name.equals("\u0110i\u0323ch t\u01b0\u01a1ng") || name.equals("\u0110a\u0323o t\u0103\u0323c \u0111\u00e2\u0300u mu\u0323c")) {
            path = "mon_face";
            draw = true;
        }

        // The image is looked up once for the check and again for drawing.
        if (draw && AssetManager.loadImage("face/" + path) != null) {
            g.setColor(0xbfb19f);
            // The 44x47 frame is drawn 1 pixel below y; the portrait goes 2 pixels inside it.
            g.drawRect(x, y + 1, 44, 47);
            Renderer.drawImage(g, AssetManager.loadImage("face/" + path), x + 2, y + 3, 0);
        } else if (draw && AssetManager.loadImage("face/" + path) == null) {
            // Missing portraits fall back to a default face.
            g.setColor(0xbfb19f);
            g.drawRect(x, y + 1, 44, 47);
            Renderer.drawImage(g, AssetManager.loadImage("face/n_face_2_002"), x + 2, y + 3, 0);
        }
        // A matched name returns true even when the fallback face was drawn, so drawText shifts
        // the text the same way in both cases.
        return draw;
    }
}
