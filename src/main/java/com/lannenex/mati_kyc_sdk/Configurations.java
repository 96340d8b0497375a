/*
 * Holds the texts and colours for a verification flow: start, selfie, document front, document
 * back and finish screens, a close dialog, and global styling shared by them. createDefault fills
 * one instance from app resources and keeps it in a static field. getDefault returns that
 * instance, and fromJson overwrites its fields from a JSON object and returns the same object.
 * createDefault must therefore run before the other two, and every holder of the default instance
 * sees changes made by fromJson. The nested classes expose values only through getters, and only
 * this outer class assigns their fields.
 */
package com.lannenex.mati_kyc_sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor means instances come only from createDefault; outside code cannot build
 * or change one.
 */
public class Configurations {

    /**
     * Styling shared by all screens, as opposed to the per-screen text holders below.
     */
    private Global global;
    private StartScreen startScreen;
    private SelfieScreen selfieScreen;
    private DocumentFrontScreen documentFrontScreen;
    private DocumentBackScreen documentBackScreen;
    private FinishScreen finishScreen;
    private CloseDialog closeDialog;

    private Configurations() {
    }

    public Global getGlobal() {
        return global;
    }

    public StartScreen getStartScreen() {
        return startScreen;
    }

    public SelfieScreen getSelfieScreen() {
        return selfieScreen;
    }

    public DocumentFrontScreen getDocumentFrontScreen() {
        return documentFrontScreen;
    }

    public DocumentBackScreen getDocumentBackScreen() {
        return documentBackScreen;
    }

    public FinishScreen getFinishScreen() {
        return finishScreen;
    }

    public CloseDialog getCloseDialog() {
        return closeDialog;
    }

    /**
     * Colours are resolved through the application context, while strings come from the context
     * passed in, so the texts follow that context's resources. Document front and back screens get
     * the same title and button strings. Each call builds a fresh instance and also makes it the
     * shared default.
     */
    static Configurations createDefault(Context context) {
        Context appContext = context.getApplicationContext();
        Configurations configurations = new Configurations();
        configurations.global = new Global();
        // The logo starts as a drawable resource id, boxed into Object, but fromJson may replace
        // it with a String, so readers of getLogo must handle both types.
        configurations.global.logo = R.drawable.logo_mati_dark_text_vector;
        configurations.global.backgroundColor = ContextCompat.getColor(appContext, R.color.matiBackgroundColor);
        configurations.global.titleTextColor = ContextCompat.getColor(appContext, R.color.matiPrimaryText);
        configurations.global.mainButtonBackgroundTopColor = ContextCompat.getColor(appContext, R.color.matiColorAccent);
        // Top and bottom start equal, so the default main button gradient is a flat colour until
        // JSON supplies two colours.
        configurations.global.mainButtonBackgroundBottomColor = configurations.global.mainButtonBackgroundTopColor;
        configurations.global.mainButtonTextColor = Color.WHITE;
        // Both secondary background ends are transparent by default, so the secondary button shows
        // no fill unless JSON sets one.
        configurations.global.secondaryButtonBackgroundTopColor = Color.TRANSPARENT;
        configurations.global.secondaryButtonBackgroundBottomColor = configurations.global.secondaryButtonBackgroundTopColor;
        configurations.global.secondaryButtonTextColor = ContextCompat.getColor(appContext, R.color.matiSecondaryText);
        configurations.startScreen = new StartScreen();
        configurations.startScreen.stepsTitle = context.getString(R.string.steps_title);
        configurations.startScreen.step1Text = context.getString(R.string.step_1);
        configurations.startScreen.step2Text = context.getString(R.string.step_2);
        configurations.startScreen.buttonText = context.getString(R.string.action_start);
        configurations.selfieScreen = new SelfieScreen();
        configurations.selfieScreen.title = context.getString(R.string.title_selfie);
        configurations.selfieScreen.buttonText = context.getString(R.string.action_selfie);
        configurations.documentFrontScreen = new DocumentFrontScreen();
        configurations.documentFrontScreen.title = context.getString(R.string.title_ine);
        configurations.documentFrontScreen.buttonText = context.getString(R.string.action_ine);
        configurations.documentBackScreen = new DocumentBackScreen();
        configurations.documentBackScreen.title = context.getString(R.string.title_ine);
        configurations.documentBackScreen.buttonText = context.getString(R.string.action_ine);
        configurations.finishScreen = new FinishScreen();
        configurations.finishScreen.title = context.getString(R.string.title_verified);
        // Unlike the other texts, the finish description has no resource and starts as an empty
        // string.
        configurations.finishScreen.description = "";
        configurations.finishScreen.buttonText = context.getString(R.string.action_verified);
        configurations.closeDialog = new CloseDialog();
        configurations.closeDialog.title = context.getString(R.string.title_close_dialog);
        configurations.closeDialog.primaryButtonText = context.getString(R.string.cancel);
        configurations.closeDialog.secondaryButtonText = context.getString(R.string.continue_);
        // Replacing the shared default here discards any JSON overrides applied to an earlier
        // instance.
        defaultConfigs = configurations;
        return configurations;
    }

    /**
     * Null until createDefault has run at least once.
     */
    private static Configurations defaultConfigs;

    /**
     * Returns the shared instance itself, not a copy, or null if createDefault has never been
     * called.
     */
    public static Configurations getDefault() {
        return defaultConfigs;
    }

    /**
     * Writes straight into the instance from getDefault, so createDefault must have run first, and
     * the returned object is that same default. Keys that are absent or of the wrong JSON type
     * leave the existing values untouched.
     */
    public static Configurations fromJson(JSONObject jsonObject) {
        Configurations configurations = getDefault();
        // A JSONException or a colour that Color.parseColor rejects stops parsing at that point.
        // Values assigned before it stay, and those after it keep their defaults.
        try {
            // If globals is missing or not an object, the whole styling section is skipped and
            // only screens are read.
            if (jsonObject.has("globals") && jsonObject.get("globals") instanceof JSONObject) {
                JSONObject globals = jsonObject.getJSONObject("globals");
                if (globals.has("images")) {
                    Object images = globals.get("images");
                    if (images instanceof JSONObject) {
                        // Unlike the other keys, logo is read without a has check, and
                        // JSONObject.get throws JSONException when the key is missing. An images
                        // object without logo therefore ends parsing here, skipping all colours
                        // and screens.
                        Object logo = ((JSONObject) images).get("logo");
                        if (logo instanceof String)
                            configurations.global.logo = (String) logo;
                    }
                }
                if (globals.has("colors")) {
                    Object colors = globals.get("colors");
                    if (colors instanceof JSONObject) {
                        if (((JSONObject) colors).has("background")) {
                            Object background = ((JSONObject) colors).get("background");
                            if (background instanceof String)
                                configurations.global.backgroundColor = Color.parseColor((String) background);
                        }
                        // The colors.fonts value sets only the title text colour; button text
                        // colours come from their own sections.
                        if (((JSONObject) colors).has("fonts")) {
                            Object fontColor = ((JSONObject) colors).get("fonts");
                            if (fontColor instanceof String)
                                configurations.global.titleTextColor = Color.parseColor((String) fontColor);
                        }
                        if (((JSONObject) colors).has("buttons")) {
                            Object mainButtonColors = ((JSONObject) colors).get("buttons");
                            if (mainButtonColors instanceof JSONObject) {
                                if (((JSONObject) mainButtonColors).has("background")) {
                                    Object mainButtonBackgroundColor = ((JSONObject) mainButtonColors).get("background");
                                    // Example: background ["#FF0000", "#0000FF"] sets the top
                                    // colour to red and the bottom to blue, giving a red-to-blue
                                    // vertical gradient.
                                    if (mainButtonBackgroundColor instanceof JSONArray) {
                                        Object gradient0 = ((JSONArray) mainButtonBackgroundColor).get(0);
                                        if (gradient0 instanceof String)
                                            configurations.global.mainButtonBackgroundTopColor = Color.parseColor((String) gradient0);
                                        // With a one-element array, the top colour is already set
                                        // when get(1) throws JSONException, so the bottom keeps
                                        // its default and everything after this point is skipped.
                                        Object gradient1 = ((JSONArray) mainButtonBackgroundColor).get(1);
                                        if (gradient1 instanceof String)
                                            configurations.global.mainButtonBackgroundBottomColor = Color.parseColor((String) gradient1);
                                    }
                                }
                                if (((JSONObject) mainButtonColors).has("fonts")) {
                                    Object mainButtonFonts = ((JSONObject) mainButtonColors).get("fonts");
                                    if (mainButtonFonts instanceof JSONArray) {
                                        // Only the second array element is read; for fonts
                                        // ["#000000", "#FFFFFF"] the text colour becomes white and
                                        // the first entry is ignored. A one-element array throws
                                        // here and ends parsing.
                                        Object fontColor = ((JSONArray) mainButtonFonts).get(1);
                                        if (fontColor instanceof String)
                                            configurations.global.mainButtonTextColor = Color.parseColor((String) fontColor);
                                    }
                                }
                            }
                        }
                        // Follows the same layout as buttons, with the same index rules for
                        // background and fonts.
                        if (((JSONObject) colors).has("buttonsSecondary")) {
                            Object secondaryButtonColors = ((JSONObject) colors).get("buttonsSecondary");
                            if (secondaryButtonColors instanceof JSONObject) {
                                if (((JSONObject) secondaryButtonColors).has("background")) {
                                    Object secondaryButtonBackgroundColor = ((JSONObject) secondaryButtonColors).get("background");
                                    if (secondaryButtonBackgroundColor instanceof JSONArray) {
                                        Object gradient0 = ((JSONArray) secondaryButtonBackgroundColor).get(0);
                                        if (gradient0 instanceof String)
                                            configurations.global.secondaryButtonBackgroundTopColor = Color.parseColor((String) gradient0);
                                        Object gradient1 = ((JSONArray) secondaryButtonBackgroundColor).get(1);
                                        if (gradient1 instanceof String)
                                            configurations.global.secondaryButtonBackgroundBottomColor = Color.parseColor((String) gradient1);
                                    }
                                }
                                if (((JSONObject) secondaryButtonColors).has("fonts")) {
                                    Object secondaryButtonFonts = ((JSONObject) secondaryButtonColors).get("fonts");
                                    if (secondaryButtonFonts instanceof JSONArray) {
                                        Object fontColor = ((JSONArray) secondaryButtonFonts).get(1);
                                        if (fontColor instanceof String)
                                            configurations.global.secondaryButtonTextColor = Color.parseColor((String) fontColor);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Screens are read after globals, so a failure in globals leaves all screen texts at
            // their defaults.
            if (jsonObject.has("screens")) {
                Object screens = jsonObject.get("screens");
                if (screens instanceof JSONArray) {
                    // Entries are handled in array order, so if two entries share a name the later
                    // one overwrites the earlier.
                    for (int i = 0; i < ((JSONArray) screens).length(); i++) {
                        Object screen = ((JSONArray) screens).get(i);
                        if (screen instanceof JSONObject) {
                            if (((JSONObject) screen).has("name")) {
                                Object screenName = ((JSONObject) screen).get("name");
                                if (screenName instanceof String) {
                                    // Names match case-insensitively, and unknown names are
                                    // ignored. Each branch reads options[0].texts with
                                    // getJSONArray, getJSONObject and getString, which throw on a
                                    // missing key. A missing text ends all parsing, keeping fields
                                    // set earlier in the branch and skipping the rest of the
                                    // screens.
                                    if ("START".equalsIgnoreCase((String) screenName)) {
                                        JSONObject options = ((JSONObject) screen).getJSONArray("options").getJSONObject(0).getJSONObject("texts");
                                        configurations.startScreen.stepsTitle = options.getString("title");
                                        // The steps array needs at least two strings; any further
                                        // entries are ignored.
                                        JSONArray steps = options.getJSONArray("steps");
                                        configurations.startScreen.step1Text = steps.getString(0);
                                        configurations.startScreen.step2Text = steps.getString(1);
                                        configurations.startScreen.buttonText = options.getJSONObject("buttons").getString("primary");
                                    } else if ("FACE".equalsIgnoreCase((String) screenName)) {
                                        JSONObject options = ((JSONObject) screen).getJSONArray("options").getJSONObject(0).getJSONObject("texts");
                                        configurations.selfieScreen.title = options.getString("title");
                                        configurations.selfieScreen.buttonText = options.getJSONObject("buttons").getString("primary");
                                    } else if ("documentFront".equalsIgnoreCase((String) screenName)) {
                                        JSONObject options = ((JSONObject) screen).getJSONArray("options").getJSONObject(0).getJSONObject("texts");
                                        configurations.documentFrontScreen.title = options.getString("title");
                                        configurations.documentFrontScreen.buttonText = options.getJSONObject("buttons").getString("primary");
                                    } else if ("documentBack".equalsIgnoreCase((String) screenName)) {
                                        JSONObject options = ((JSONObject) screen).getJSONArray("options").getJSONObject(0).getJSONObject("texts");
                                        configurations.documentBackScreen.title = options.getString("title");
                                        configurations.documentBackScreen.buttonText = options.getJSONObject("buttons").getString("primary");
                                    } else if ("FINISH".equalsIgnoreCase((String) screenName)) {
                                        JSONObject options = ((JSONObject) screen).getJSONArray("options").getJSONObject(0).getJSONObject("texts");
                                        configurations.finishScreen.title = options.getString("title");
                                        // The finish description comes from the desc key,
                                        // replacing the empty default.
                                        configurations.finishScreen.description = options.getString("desc");
                                        configurations.finishScreen.buttonText = options.getJSONObject("buttons").getString("primary");
                                    } else if ("confirmExit".equalsIgnoreCase((String) screenName)) {
                                        JSONObject options = ((JSONObject) screen).getJSONArray("options").getJSONObject(0).getJSONObject("texts");
                                        // The dialog title is taken from desc, not from title,
                                        // unlike the other screens.
                                        configurations.closeDialog.title = options.getString("desc");
                                        JSONObject buttons = options.getJSONObject("buttons");
                                        configurations.closeDialog.primaryButtonText = buttons.getString("primary");
                                        configurations.closeDialog.secondaryButtonText = buttons.getString("secondary");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            // After logging, the partly updated default is still returned, so callers get no
            // signal that parsing stopped early.
            e.printStackTrace();
        }
        return configurations;
    }

    /**
     * Its private constructor means only the outer class creates it, inside createDefault.
     */
    public static class Global {

        /**
         * Holds either a drawable resource id, boxed from an int, or a String from JSON.
         */
        private Object logo;
        private int backgroundColor;
        private int titleTextColor;
        private int mainButtonBackgroundTopColor;
        private int mainButtonBackgroundBottomColor;
        private int mainButtonTextColor;
        private int secondaryButtonBackgroundTopColor;
        private int secondaryButtonBackgroundBottomColor;
        private int secondaryButtonTextColor;

        private Global() {
        }

        public Object getLogo() {
            return logo;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getTitleTextColor() {
            return titleTextColor;
        }

        public int getMainButtonBackgroundTopColor() {
            return mainButtonBackgroundTopColor;
        }

        public int getMainButtonBackgroundBottomColor() {
            return mainButtonBackgroundBottomColor;
        }

        public int getMainButtonTextColor() {
            return mainButtonTextColor;
        }

        /**
         * Builds a new GradientDrawable on each call, running from the top colour to the bottom
         * colour.
         */
        public Drawable getMainButtonBackgroundGradient() {
            return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{getMainButtonBackgroundTopColor(), getMainButtonBackgroundBottomColor()});
        }

        public int getSecondaryButtonBackgroundTopColor() {
            return secondaryButtonBackgroundTopColor;
        }

        public int getSecondaryButtonBackgroundBottomColor() {
            return secondaryButtonBackgroundBottomColor;
        }

        /**
         * With the default transparent colours this returns a fully transparent drawable.
         */
        public Drawable getSecondaryButtonBackgroundGradient() {
            return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{getSecondaryButtonBackgroundTopColor(), getSecondaryButtonBackgroundBottomColor()});
        }

        public int getSecondaryButtonTextColor() {
            return secondaryButtonTextColor;
        }
    }

    /**
     * Texts for the start screen, with a title above two step lines and a button; JSON must supply
     * all four at once or parsing stops.
     */
    public static class StartScreen {

        private String stepsTitle;
        private String step1Text;
        private String step2Text;
        private String buttonText;

        public String getStepsTitle() {
            return stepsTitle;
        }

        public String getStep1Text() {
            return step1Text;
        }

        public String getStep2Text() {
            return step2Text;
        }

        public String getButtonText() {
            return buttonText;
        }
    }

    /**
     * Title and button text for the selfie step, set from the FACE screen entry in JSON.
     */
    public static class SelfieScreen {

        private String title;
        private String buttonText;

        public String getTitle() {
            return title;
        }

        public String getButtonText() {
            return buttonText;
        }
    }

    /**
     * Filled from the documentFront entry; its defaults use the same strings as the back screen.
     */
    public static class DocumentFrontScreen {

        private String title;
        private String buttonText;

        public String getTitle() {
            return title;
        }

        public String getButtonText() {
            return buttonText;
        }
    }

    /**
     * Filled from the documentBack entry; its defaults use the same strings as the front screen.
     */
    public static class DocumentBackScreen {

        private String title;
        private String buttonText;

        public String getTitle() {
            return title;
        }

        public String getButtonText() {
            return buttonText;
        }
    }

    /**
     * Texts for the finish screen; the description is empty unless JSON supplies desc.
     */
    public static class FinishScreen {

        private String title;
        private String description;
        private String buttonText;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getButtonText() {
            return buttonText;
        }
    }

    /**
     * Texts for the close dialog; by default the primary button holds the R.string.cancel text and
     * the secondary button holds the R.string.continue_ text.
     */
    public static class CloseDialog {

        private String title;
        private String primaryButtonText;
        private String secondaryButtonText;

        public String getTitle() {
            return title;
        }

        public String getPrimaryButtonText() {
            return primaryButtonText;
        }

        public String getSecondaryButtonText() {
            return secondaryButtonText;
        }
    }
}
