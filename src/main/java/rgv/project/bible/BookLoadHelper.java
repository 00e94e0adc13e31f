/*
 * Reads chapter text files from app assets or the file system and turns them into HTML for a
 * WebView or into plain verse text. Each file line containing "<span>" is one verse. loadtext and
 * getChapterVerseCount count those lines in file order, while loadVerseText reads the number
 * written after the tag. loadtext wraps each verse in a div that carries its id, a class from
 * inNote, a note icon from imgTag and a highlight colour from inMark, using the notes and marks in
 * MainActivity's bases. loadBookChapter builds the path from Biblioteka's current position and
 * shows the styled page. Failures in the text loaders come back as message text rather than
 * exceptions.
 */
package rgv.project.bible;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import rgv.project.bible.base.Bases;

public class BookLoadHelper {
    /**
     * The path is module path, book folder and "ch" plus the chapter number with ".txt", so
     * chapter 3 reads .../ch3.txt. An empty result becomes "File not found", and the method
     * returns false in every case.
     */
    public static boolean loadBookChapter(Context context,
                                          WebView wv, WebViewStyle ws, Biblioteka bib) {
        String fileadr;
        String htmlstr;
        fileadr = (bib.currentModule.path + "/" + bib.currentBook.folder + "/ch"
                + bib.currentChapter + ".txt");
        htmlstr = BookLoadHelper.loadtext(context, bib.currentModule, fileadr);
        if (htmlstr.equals("")) htmlstr = "File not found";

        htmlstr = ws.getHtmlStyle()
                + htmlstr
                + "</body></html>";
        // Clears find-in-page highlights left from the previous page. Relative image names such as
        // those from imgTag resolve against the base URL given next.
        wv.clearMatches();
        wv.loadDataWithBaseURL("file:///android_asset/ ", htmlstr, "text/html", "utf-8", "");
        return false;
    }

    /**
     * return divId for load verses div "nverse" with class, or use "verse"
     *
     * @param verse number sverse
     * @return class name - "verse" or "nverse".
     */
    public static String inNote(Bases bases, int verse) {
        // Returns "nverse" when note icons are enabled in Settings and any entry in bases.notelist
        // has this verse; otherwise it returns "verse".
        String note = "verse";
        int sizemax;
        if (!Settings.getSettings().show_note_icon) return note;
        if (bases.notelist == null) return note;
        sizemax = bases.notelist.size();
        if (sizemax == 0) return note;
        int i;
        for (i = 0; i < sizemax; i++) {
            if (bases.notelist.get(i).verse == verse)
                return "nverse";
        }
        return note;
    }

    /**
     * Linear scan that returns the index of the first mark for the verse, or -1; loadtext uses
     * that index to read the mark's colour.
     */
    public static int inMark(Bases bases, int verse) {
        if (bases.marklist == null) return -1;
        if (bases.marklist.size() == 0) return -1;
        for (int i = 0; i < bases.marklist.size(); i++) {
            if (bases.marklist.get(i).verse == verse) return i;
        }
        return -1;
    }

    public static String loadVerseText(Context context, int verse, String fileadr, String path) {
        return loadVerseText(context, verse, verse, fileadr, path);
    }

    public static String loadVerseText(Context context, int fromverse, int toverse,
                                       String fileadr, String path) {
        InputStream portfin = null;
        // A reversed range collapses to the single verse fromverse, so 5..3 becomes 5..5.
        if (toverse < fromverse) toverse = fromverse;

        // A path without "/" is taken as an asset module name and any other path as a file-system
        // directory; fileadr is opened in either case.
        if (!path.contains("/")) {//internal assets
            try {
                portfin = context.getAssets().open(fileadr);
            } catch (Exception e) {
                return context.getResources().getString(R.string.erroropenfile)
                        + ": [" + fileadr + "]\n" + e.getMessage();
            }
        } else {//external
            try {
                File in = new File(fileadr);
                portfin = new BufferedInputStream(new FileInputStream(in));
            } catch (IOException ioe) {
                return context.getResources().getString(R.string.erroropenfile)
                        + ": [" + fileadr + "]\n" + ioe.getMessage();
            }
        }
        Reader isr = null;
        try {
            isr = new InputStreamReader(portfin, "utf-8");
        } catch (Exception e) {
            return context.getResources().getString(R.string.erroropenfile)
                    + ": [" + fileadr + "]\n" + e.getMessage();
        }

        BufferedReader bufferedReader = new BufferedReader(isr);
        String line;
        String ret = "";
        int vn;
        try {
            do {
                line = bufferedReader.readLine();
                if (line == null) break;
                // The number is read from index 6, just after the six characters of "<span>", up
                // to the next "<": "<span>12</span> text" gives 12. A parse failure replaces the
                // collected text with the exception message.
                if (line.contains("<span>")) {
                    try {
                        vn = Integer.parseInt(line.substring(6, line.indexOf("<", 6)));
                        if (vn >= fromverse && vn <= toverse) {
                            // Tags are stripped and verses joined with trailing spaces. Reading
                            // stops at toverse, so later lines are never read.
                            line = line.replaceAll("\\<.*?>", "");
                            ret += line + " ";
                            if (vn == toverse) break;
                        }
                    } catch (Exception e) {
                        ret = e.getMessage();
                        break;
                    }
                }//span
            } while (true);
        } catch (IOException e) {
            // On a read error both streams are closed before the message is returned.
            try {
                isr.close();
                portfin.close();
            } catch (Exception er) {
            }
            return e.getMessage();
        }
        try {
            isr.close();
            portfin.close();
        } catch (Exception er) {
        }
        return ret;
    }

    public static String loadtext(Context context, Module module, String fileadr) {
        //notes + marks
        InputStream portfin = null;
        // Assets are recognised here by the "SRT/" or "MRT/" prefix of the address (the names
        // Biblioteka loads as built-in modules), not by the "/" test used in the other loaders.
        if (fileadr.startsWith("SRT/") || fileadr.startsWith("MRT/")) {//internal
            try {
                portfin = context.getAssets().open(fileadr);
            } catch (Exception e) {
                return context.getResources().getString(R.string.erroropenfile)
                        + ": " + fileadr + "<BR>\n" + e.getMessage();
            }
        } else {//external
            try {
                File in = new File(fileadr);
                portfin = new BufferedInputStream(new FileInputStream(in));
            } catch (IOException ioe) {
                return context.getResources().getString(R.string.erroropenfile)
                        + ": " + fileadr + "<BR>\n" + ioe.getMessage();
            }//end catch
        }//end if
        // A module without verses is returned whole, as a single read of available() bytes, with
        // no per-verse markup.
        if (!module.itHasVerses) {
            try {
                byte[] inputb = new byte[portfin.available()];
                portfin.read(inputb);
                portfin.close();
                return new String(inputb, "utf-8");
            } catch (IOException e) {
                return context.getResources().getString(R.string.erroropenfile)
                        + ": " + fileadr + "<BR>\n" + e.getMessage();
            }
        }

        Reader isr = null;
        try {
            isr = new InputStreamReader(portfin, "utf-8");
        } catch (Exception e) {
            return context.getResources().getString(R.string.erroropenfile)
                    + ": " + fileadr + "<BR>\n" + e.getMessage();
        }

        BufferedReader bufferedReader = new BufferedReader(isr);
        String line;
        StringBuilder builder = new StringBuilder();
        // vn counts verse lines from 1 in file order, independent of the number inside the span,
        // and is the key for marks, notes and element ids.
        int vn = 1;//check verse
        try {
            do {
                line = bufferedReader.readLine();
                if (line == null) break;
                if (line.contains("<span>")) {
                    // The context must be the MainActivity, because its bases field supplies the
                    // marks and notes.
                    int markidx = inMark(((MainActivity) context).bases, vn);
                    String line1 = line.replace("<span>", "<span class=\"vn\">");
                    String line2 = "";
                    if (markidx >= 0) {
                        line2 = "</span>";
                        String color = ((MainActivity) context).bases.marklist.get(markidx).color;
                        // For a marked verse with colour C, "<span>3</span> text<br>" becomes
                        // "<span class="vn">3</span> <span style="background: C">
                        // text</span></div>": the coloured span opens after the number, and line2
                        // closes it.
                        line1 = line1.replace("</span>", "</span> <span style=\"background: " + color + "\">");
                    }
                    String div = "<div class=\"" + inNote(((MainActivity) context).bases, vn)
                            + "\" id=\"verse_" + vn + "\">"
                            + imgTag(vn);
                    // A trailing "<br>" is replaced by the closing tags so the div ends where the
                    // line did; otherwise the closing tags are appended.
                    if (line1.endsWith("<br>")) {
                        line2 += "</div>";
                        div += line1.replace("<br>", line2);
                    } else
                        div += line1 + line2 + "</div>";
                    builder.append(div);
                    vn++;
                } else {
                    // Non-verse lines are copied unchanged and, like verse lines, without a
                    // newline between them.
                    builder.append(line);
                }
            } while (true);
        } catch (IOException e) {
            return context.getResources().getString(R.string.erroropenfile)
                    + ": " + fileadr + "<BR>\n" + e.getMessage();
        }//catch
        try {
            isr.close();
            portfin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Scales dp by GlobalVars.dpik and rounds to whole pixels.
     */
    private static int convertDPtoPX(int dp) {
        return Math.round(dp * GlobalVars.dpik);
    }

    /**
     * The icon is 16dp wide in pixels, and the file is picked by density bucket: dpi 320
     * (DENSITY_XHIGH) gives notes_xhdpi.png, and anything above DENSITY_XXHIGH gives the xxxhdpi
     * file.
     */
    private static String imgTag(int verse) {
        String ret = "<img id=\"img_" + verse + "\"" + " width=\"" + String.valueOf(convertDPtoPX(16)) + "\""
                + " src=\"notes_";
        if (GlobalVars.dpi <= DisplayMetrics.DENSITY_HIGH) ret += "hdpi.png\" border=0>";
        else if (GlobalVars.dpi <= DisplayMetrics.DENSITY_XHIGH) ret += "xhdpi.png\" border=0>";
        else if (GlobalVars.dpi <= DisplayMetrics.DENSITY_XXHIGH) ret += "xxhdpi.png\" border=0>";
        else ret += "xxxhdpi.png\" border=0>";
        return ret;
    }

    /**
     * Counts the "<span>" lines in the chapter file. It returns 0 for modules without verses and
     * on any open or read failure, which chapterDialog treats as "load the whole chapter".
     */
    public static int getChapterVerseCount(Context context, Module module, Book book, int chapternum) {
        int verseCount = 0;
        if (!module.itHasVerses) {
            return 0;
        }
        String fileadr = module.path + "/" + book.folder + "/ch" + chapternum + ".txt";
        InputStream portfin = null;
        if (!module.path.contains("/")) {//internal assets
            try {
                portfin = context.getAssets().open(fileadr);
            } catch (Exception e) {
                return 0;
            }
        } else {//external
            try {
                File in = new File(fileadr);
                portfin = new BufferedInputStream(new FileInputStream(in));
            } catch (IOException ioe) {
                return 0;
            }
        }
        Reader isr = null;
        try {
            isr = new InputStreamReader(portfin, "utf-8");
        } catch (Exception e) {
            try {
                portfin.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return 0;
        }

        BufferedReader bufferedReader = new BufferedReader(isr);
        String line;
        try {
            do {
                line = bufferedReader.readLine();
                if (line == null) break;
                if (line.contains("<span>")) {
                    verseCount++;
                }//if contains span
            } while (true);//read lines
        } catch (IOException e) {
            try {
                isr.close();
                portfin.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }//try
        try {
            isr.close();
            portfin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verseCount;
    }

} //loadbook
