/*
 * Holds the reader's appearance settings as public fields on one shared instance and turns them
 * into an HTML head with CSS for a web view. getHtmlStyle reads the font, color, shadow, alignment
 * and border fields, converts colors with ColorToWeb and adds shadow rules from shadowToString.
 * LoadStyle and both saveStyle overloads hand this object to the BaseWebViewStyle given through
 * setBaseStyle, so that setter must run first or those calls throw NullPointerException. A
 * StyleChangeListener can be stored, but nothing here calls it.
 */
package rgv.project.bible;

import android.graphics.Color;

import rgv.project.bible.base.BaseWebViewStyle;

public class WebViewStyle
{
    /**
     * Created when the class loads and returned by getStyle, so every caller reads and changes the
     * same settings.
     */
    private static WebViewStyle  style = new WebViewStyle();
    private BaseWebViewStyle  baseStyle;
    public long id=0;
    public String Name="Default";

    public String FontName="";
    public int FontSize=14;
    public int FontColor=Color.rgb(12,12,12);
    public int VerseNumFontColor=	Color.RED;

    public boolean FontBold=false;

    public int SelVerseBgColor=Color.argb(70, 110, 180, 255);

    public int BackgroundColor = Color.BLACK;
    public int CommentVerseColor = Color.rgb(80, 130, 60);
    /**
     * Field initializers run in order, so this copies FontSize's starting value of 14 once; later
     * changes to FontSize do not update it.
     */
    public int CommentVerseFontSize = FontSize;
    public boolean CommentVerseFontItalic = false;
    public int BackgroundId=9;
    /**
     * ShadowStyle is an inner, non-static class, so it can only be built with an enclosing
     * WebViewStyle; this one starts enabled.
     */
    public ShadowStyle shadow=new ShadowStyle(true);
    public int bgmode=1;
    public String galleryUri="";
    public String TextAlign="justify";
    public int borderWidth = 5;

    public void setListener(StyleChangeListener l)
    {
        onStyleChangeListener = l;
    }

    public void setBaseStyle(BaseWebViewStyle base)
    {
        baseStyle = base;
    }

    // =================== StyleChangeListener ===================
    public interface StyleChangeListener
    {
        void StyleChange(String change);
    }

    public StyleChangeListener onStyleChangeListener ;

    /**
     * The fields are the parts of a CSS text-shadow rule; the offsets and blur are strings that
     * shadowToString follows with "px".
     */
    public class ShadowStyle
    {
        public ShadowStyle(boolean enabled) {
            this.enabled = enabled;
        }

        public ShadowStyle()
        {
            this(false);
        }

        public boolean enabled=false;

        public int textShadowColor=		Color.argb(60,0, 0, 0);
        public int verseShadowColor=	Color.argb(60,0, 0, 0);

        public String horOffset="1";
        public String verOffset="1";
        public String blur="2";
    }

    public boolean hasBase()
    {
        return baseStyle!=null;
    }

    public static WebViewStyle getStyle() {
        return style;
    }

    public BaseWebViewStyle getBaseStyle() {
        return baseStyle;
    }

    /**
     * Returns "" when the shadow is disabled. onlyText picks textShadowColor, otherwise
     * verseShadowColor; with the defaults the result is "text-shadow: 1px 1px 2px rgba(0, 0, 0,
     * 0.235...);", since the alpha is 60/255.
     */
    public String shadowToString(boolean onlyText)
    {
        if (!shadow.enabled) return "";
        String webColor = ColorToWeb(onlyText  ? shadow.textShadowColor : shadow.verseShadowColor);
        return "text-shadow: "+shadow.horOffset+"px "+shadow.verOffset+"px "+shadow.blur+"px " + webColor + ";";
    }

    /**
     * Fills this object's fields from the style stored under the given name.
     */
    public void LoadStyle(String name)
    {
        baseStyle.readStyleByName(this, name);
    }

    /**
     * Saves under the current id; the overload below saves under a name instead.
     */
    public void saveStyle()
    {
        baseStyle.saveStyle(this, id);
    }

    public void saveStyle(String name)
    {
        baseStyle.saveStyle(this, name);
    }


    public String getHtmlStyle()
    {
        return getHtmlStyle(0);
    }

    /**
     * selectverse is placed in the body's onLoad handler, which jumps to the anchor "#verse_N";
     * the no-argument overload passes 0.
     */
    public String getHtmlStyle(int selectverse)
    {
        String boldtxt="normal";
        if (FontBold)  boldtxt="bold";

        String fontstyle="";
        String fontface = "\n";
        // A FontName of two characters or fewer, including the empty default, adds no font-family
        // and no @font-face rule.
        if (FontName.length()>2) {
            String fontfamily;
            // There are three cases: the generic families are used as they are; a path ending in
            // ".ttf" gets an @font-face rule pointing at that path; any other name is treated as a
            // bundled asset with -Regular and -Bold files.
            if (FontName.equals("serif") || FontName.equals("monospace")) {
                fontfamily = FontName;
            } else if (FontName.endsWith(".ttf")) {
                // For "/x/Foo-Bold.ttf", shortfont is "Foo-Bold.ttf", the family is "Foo", and
                // only a bold face is declared for that URL.
                String shortfont = FontName.substring(FontName.lastIndexOf("/") + 1);
                if (shortfont.indexOf("-Bold.ttf") > 0) {
                    fontfamily = shortfont.substring(0, shortfont.indexOf("-Bold.ttf"));
                    fontface = "\n" + "@font-face {font-family: " + fontfamily + "; font-style: normal; font-weight: bold; src: url(\"" + FontName + "\")}" + "\n";
                } else {
                    // "Foo-Regular.ttf" gives the family "Foo", and so does "Foo.ttf"; both
                    // declare only a normal-weight face.
                    if (shortfont.indexOf("-Regular.ttf") > 0)
                        fontfamily = shortfont.substring(0, shortfont.indexOf("-Regular.ttf"));
                    else
                        fontfamily = shortfont.substring(0, shortfont.indexOf(".ttf"));
                    fontface = "@font-face {font-family: " + fontfamily + "; font-style: normal; font-weight: normal; src: url(\"" + FontName + "\")}" + "\n";
                }
            } else {
                fontfamily = FontName;
                fontface =  "@font-face {font-family: " + FontName + "; font-style: normal; font-weight: normal; src: url(\"file:///android_asset/fonts/" + FontName + "-Regular.ttf\")}" + "\n";
                // For "Miroslav" only the regular face is declared.
                if (!FontName.equals("Miroslav"))
                    fontface += "@font-face {font-family: " + FontName + "; font-style: normal; font-weight: bold; src: url(\"file:///android_asset/fonts/" + FontName + "-Bold.ttf\")}"  + "\n";
            }
            fontstyle = "font-family: " + fontfamily + "; ";
        }
        String fontcolorweb = ColorToWeb(FontColor);
        String vercolorweb = ColorToWeb(VerseNumFontColor);
        String commentcolorweb = ColorToWeb(CommentVerseColor);
        String italic = CommentVerseFontItalic ? "font-style: italic;" : "font-style: normal;";
        // The markup ends with the opening body tag, with no body content or closing tags. The
        // borderWidth padding is applied on the left and right only. The shadow uses the verse
        // color on span.vn and the text color on the body.
        String master =  "<html><head>"
                + "<META http-equiv=Content-Type content=\"text/html; charset=utf-8\" />\n"
                + "<script src=\"file:///android_asset/reader.js\" language=\"javascript\"></script>\n"
                + "<style type=\"text/css\"> \n"
                + "body {"
                + "background: transparent;"
                + "margin: 0px;"
                + "padding-top: 0px;padding-bottom: 0px;"
                + "padding-left: "+borderWidth+"px;padding-right: "+borderWidth+"px;}"
                + " div {"
                +     "margin: 0px;"
                +     "padding: 0px;}"
                + " a {color: " + commentcolorweb + "; text-decoration: none; " + italic + "}\n"
                + "span.vn {"
                +     "color: "+vercolorweb+";"+shadowToString(false)+"}\n"
                + "span.comment {"
                +     "color: "+commentcolorweb+"; "
                +     "font-size: "+CommentVerseFontSize+"; "
                +      italic
                + "}\n"
                + fontface
                + ".verse {"
                +     "background: #0}"
                + "\n"
                + ".selectedVerse"+" {background: "+ColorToWeb(SelVerseBgColor)+";}"
                + "\n"
                + ".selectedVerse img"+" {position:absolute; right: 0px;}"
                + "\n"
                + ".nverse img"+" {position:absolute; right: 0px;}"
                + "\n"
                + ".verse img"+" {display: none;}"
                + "\n"
                + "</style></head>"
                + "<body onLoad=\"document.location.href='#verse_"+selectverse+"';\" align="+TextAlign+" "
                + "style=\""+fontstyle+"font-size: "+FontSize+"pt; font-weight: "+boldtxt+";"
                + shadowToString(true) + " color: "+fontcolorweb+";\">";
        return master;
    }

    /**
     * 0 maps to "transparent", which is also what Color stores as fully transparent black. Opaque
     * colors become "#rrggbb", so Color.rgb(12,12,12) gives "#0c0c0c". Any other alpha gives rgba
     * with a 0–1 fraction: SelVerseBgColor gives "rgba(110, 180, 255, 0.2745...)".
     */
    public static String ColorToWeb(int color)
    {
        if (color==0) return "transparent";
        String webcolor;
        int alpha = Color.alpha(color);
        if (alpha==255)
        {
            String   red   = Integer.toHexString( Color.red(color) );
            String green  = Integer.toHexString( Color.green(color) );
            String blue  = Integer.toHexString( Color.blue(color) );
            webcolor = "#";
            // toHexString drops leading zeros, so single-digit channels are padded to keep each
            // channel two characters long.
            webcolor+= red.length()==1 ? "0"+red : red;
            webcolor+= green.length()==1 ? "0"+green : green;
            webcolor+= blue.length()==1 ? "0"+blue : blue;
        } else {
            webcolor = "rgba("+Color.red(color)+", "+Color.green(color)+", "+Color.blue(color)+", "+((float)alpha/255)+")";
        }
        return webcolor;
    }
}
