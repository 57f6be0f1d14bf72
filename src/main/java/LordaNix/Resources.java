/*
 * Holds shared constants for menus, credits, option labels and fonts; the private constructor
 * prevents instances.
 */
package LordaNix;

import javax.microedition.lcdui.Font;

public class Resources
{
    public static final String menuItems[] =
    {
        "Play",
        "Options",
        "Manual",
        "Hi-Score",
        "Credits",
        "Quit"
    };
    
    /**
     * smallFont, smallFontB and smallFontAlt all request the same bold small system font, and
     * mediumFont and fontLarge both request the bold medium one.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public final static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * Each row starts with a heading, followed by one or more entries listed under it.
     */
    public static final String credits[][]=
    {
        {"Developed by", "Example Studios"},
        {"Game Design by", "Alan Smith", "Brian Jones"},
        {"Producer", "Carl Brown"},
        {"Art by", "David Green"},
        {"Programming by", "Eric White", "Frank Black"},
        {"Level Design by", "Alan Smith"},
        {"Sound and Music by", "George Gray"},
        {"Quality Assurance by", "Henry Stone", "Ivan Wood"}
    };

    public static final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public static final Font smallFontB = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static final Font smallFontAlt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Each row starts with the option name, followed by its choices in display order.
     */
    public static final String optionLabels[][] = 
    {
        {"Sound", "<ON>", "<OFF>"},
        {"Difficulty", "< Easy >", "< Medium >","< Hard >"}
    };
    
    private Resources()
    {
    }
}
