/*
 * Holds the fixed layout numbers the UI reads, as public static int arrays, plus three static text
 * labels. Building a UiConfig looks the labels up in the given Resources and stores them in static
 * fields. They stay null until the first instance is built, and each later instance overwrites
 * them.
 */
package app.layout;

import android.content.res.Resources;

import com.game.wifiblackboard.R;

public class UiConfig {
    /**
     * final fixes only the array reference, so any code can still change an entry, and every
     * reader of the static array sees the change.
     */
    public static final int markerOffset[]={4,24};

    public static final int boardPosition[]={50,360};
    /**
     * Four-entry arrays such as this one fit Widget.setBounds, and Widget.contains reads them as
     * left, top, right and bottom. Two-entry arrays fit Widget.setOffset, which takes entry 0 as x
     * and entry 1 as y.
     */
    public static final int panelBounds[]={0,0,300,300};
    public static final int logoPosition[]={50,75,210,10};

    public static final int menuBounds[]={5,60,290,230};
    public static final int buttonSize[]={390,450};
    public static final int headerBounds[]={0,0,490,100};
    public static final int iconSize[]={1040,620};
    public static final int backIconBounds[]={0,0,100,115};
    public static final int popupSize[]= {915,500};
    public static final int dialogBounds[]={0,0,350,100};
    public static final int popupPosition[]={915,360};
    public static final int closeBounds[]={0,0,350,100};

    public static final int canvasSize[] = {1270,710};
    public static final int statusOffset[] = {60,35};
    public static final int scoreOffset[] = {330,35};
    public static final int titleOffset[] = {600,50};

    public static final int startBounds[] = {0,0,230,100};
    public static final int joinBounds[] = {0,0,230,100};
    public static final int nameOffset[] = {700,170};
    public static final int createBounds[]= {0,0,500, 100};
    public static final int timerOffset[] = {1150,35};
    public static final int iconBounds[] = {0,0,100,100};

    public static final int chatOffset[] = {140,515};
    public static final int avatarBounds[] = {0,0,150,150};
    public static final int endOffset[]={990,515};
    public static final int endBounds[]={0,0,150,150};
    public static final int resultOffset[]={990,515};
    public static final int buttonOffset[]={95,240};
    public static final int bannerBounds[]={100,330,1080,360};
    public static final int labelSize[]={680,376};
    public static final int shadowOffset[]={0,-60};

    public static final int touchOffsets[]={0,80,40};
    /**
     * The ids run from 16 down to 9, the range PaintCache.getPaint builds with one formula, so in
     * this order its first argument climbs from 45 to 255.
     */
    public static final int eraserIds[]={16,15,14,13,12,11,10,9};
    /**
     * Every id here lies between 25 and 42, and each has its own case in
     * DrawableCache.getDrawable.
     */
    public static final int colorIds[]={30,31,32,25,33,34,35,36,37,38,39,27,40,28,26,29,41,42};

    public static final int screenSize[]={1150,625};
    public static final int thumbBounds[]={0,0,100,100};
    public static final int gameSize[]={945,600};
    public static final int quitBounds[]={0,0,230,100};
    public static final int toolbarOffset[]={910,70};

    public static final int lineBounds[]={0,0,300,100};
    public static final int linePickOffset[]={910,250};
    public static final int modeBounds[]={0,0,300,100};
    public static final int modeOffset[]={910,430};
    public static final int clearBounds[]={0,0,300,100};

    public static final int restoreSize[]={500,600};
    public static final int restoreBounds[]={0,0,300,100};
    public static final int penOffset[]={450,430};
    public static final int shapeOffset[]={250,70};
    public static final int wideBannerBounds[]={250,300,750,300};
    public static final int eraseOffset[]={300,250};
    public static final int eraseBounds[]={0,0,400,100};

    public static String joinLabel,quitLabel,errorLabel;
    public Resources resources;
    public UiConfig(Resources resources){
        this.resources = resources;
        joinLabel = getString(R.string.join);
        quitLabel = getString(R.string.quit);
        errorLabel = getString(R.string.file_error);
    }
    /**
     * Delegates to Resources.getString, which throws Resources.NotFoundException for an id it does
     * not know.
     */
    public String getString(int labelId){
        return resources.getString(labelId);
    }
}
