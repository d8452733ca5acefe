/*
 * Rewrites text by applying an ordered substitution table and then reordering certain characters
 * inside each space-separated word. getChars collects every character that may occur after
 * correction: a fixed 128-code-point range plus each character from the table. Both methods read
 * the same table, and correct applies its rows in array order, so each row sees the output of the
 * ones before it.
 */
package ru.calrinor.eggscounter.gui.localemanager;

public class HindiConverter {

    private String[][] GSUB = HindiConverterGSUBTable.GSUBTable;

    public HindiConverter() {
    }

    public String getChars() {
        String res = "";
        for (int i = 0x0900; i <= 0x097F; i++) {
            // The fixed range goes in first and table characters follow in first-seen order, each
            // added once via the indexOf check.
            res += (char) i;
        }
        for (int i = 0; i < GSUB.length; i++) {
            for (int j = 0; j < GSUB[i].length; j++) {
                for (int k = 0; k < GSUB[i][j].length(); k++) {
                    if (res.indexOf(GSUB[i][j].charAt(k)) < 0)
                        res += GSUB[i][j].charAt(k);
                }
            }

        }
        return res;
    }

    public String correct(String text) {
        String res = text;
        for (int i = 0; i < GSUB.length; i++) {
            // replaceAll treats the first column as a regular expression and the second as a
            // replacement string, where "$" and backslash have special meaning.
            res = res.replaceAll(GSUB[i][0], GSUB[i][1]);
        }
        String[] tmp = res.split(" ");
        for (int i = 0; i < tmp.length; i++) {
            char[] word = tmp[i].toCharArray();
            for (int j = 0; j < word.length - 1; j++) {
                // The j+1 check lets a matched character bubble rightward past a run of the two
                // paired values, since after a swap it is tested again at the next index.
                if (word[j] == 62214 && (word[j+1] == 2367 || word[j+1] == 2366)) {
                    word[j] = word[j + 1];
                    word[j + 1] = 62214;
                }
            }
            for (int j = 1; j < word.length; j++) {
                // Each match moves one position left, swapping with its predecessor, e.g. "xY"
                // with Y matching becomes "Yx"; index 0 is never moved.
                if (word[j] == 2367) {
                    word[j] = word[j - 1];
                    word[j - 1] = 2367;
                }
            }
            for (int j = 1; j < word.length; j++) {
                // The pair is reversed and its first character is replaced in the same step.
                if (word[j - 1] == 61445 && word[j] == 2368) {
                    word[j] = 62214;
                    word[j - 1] = 2368;
                }
            }
            tmp[i] = new String(word);
        }

        String res2 = "";
        for (int i = 0; i < tmp.length; i++) {
            // Each word gets one space appended, the last one included.
            res2 += tmp[i] + " ";
        }
        return res2;
    }


}
