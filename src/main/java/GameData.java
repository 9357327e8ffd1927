/**
 * Constant tables: update delays, background colours, value names and the menu forms.
 */
public final class GameData {
    /**
     * Milliseconds per update at level 1 for each stage, in GameController.createScreen's order.
     */
    private static final int[] baseDelays = { 700, 400, 250, 250, 350, 300, 300, 300, 300, 500, 600, 700 };
    /**
     * Indexed [stage][level - 1]; each level takes a twentieth of the level 1 delay off.
     */
    public static final int[][] levelDelays = new int[12][15];
    /**
     * Background gradient per colour scheme as { r, g, b }: green, blue, grey.
     */
    public static final int[][] gradientTop = { { 206, 220, 180 }, { 200, 216, 240 }, { 230, 230, 230 } };
    /**
     * One row per colorScheme value 0 to 2. gradientTop and gradientBottom must keep the same
     * order.
     */
    public static final int[][] gradientBottom = { { 150, 170, 120 }, { 120, 150, 200 }, { 160, 160, 160 } };
    /**
     * Highest form id of each kind: lists, dialogs, animations, prompts. No form is a prompt.
     */
    public static final int[] formLimits = { 3, 6, 7, 7 };
    /**
     * Text lines of the values that a value kind 2 entry steps through: sound off and on, then the
     * colour scheme names.
     */
    public static final int[][] pageData = { { 18, 19 }, { 22, 23, 24 } };
    /**
     * Form data by id, in the layouts that MenuForm reads. A list is its title, left and right
     * soft-key labels and right-key target, then per entry: text line, unlock flag, choice, form
     * to open, value kind, max or pageData row, value. A dialog is its title, text, left and right
     * labels, left and right choices and next form. An animation is its first frame, frame count,
     * choice and form at the end, frame time and background colours.
     */
    public static final int[][] forms = {
        // 0: main menu
        { 0, 7, 6, 6,
            1, 1, 1, -1, 0, 0, 0,
            2, 0, -1, 3, 0, 0, 0,
            3, 0, -1, 1, 0, 0, 0,
            4, 0, -1, 4, 0, 0, 0,
            5, 0, -1, 5, 0, 0, 0,
            6, 0, -1, 6, 0, 0, 0 },
        // 1: options; loadFormData fills in the values
        { 3, 7, 8, 0,
            13, 0, 2, -1, 2, 0, 1,
            14, 0, 3, -1, 1, 15, 1,
            15, 0, 4, -1, 1, 15, 1,
            16, 0, 5, -1, 2, 1, 0,
            17, 0, 6, -1, 3, 0, 0 },
        null,
        // 3: game list, choice 20 + stage
        { 20, 7, 8, 0,
            25, 0, 20, -1, 0, 0, 0,
            26, 0, 21, -1, 0, 0, 0,
            27, 0, 22, -1, 0, 0, 0,
            29, 0, 23, -1, 0, 0, 0,
            30, 0, 24, -1, 0, 0, 0,
            31, 0, 25, -1, 0, 0, 0,
            32, 0, 26, -1, 0, 0, 0,
            33, 0, 27, -1, 0, 0, 0,
            35, 0, 28, -1, 0, 0, 0,
            36, 0, 29, -1, 0, 0, 0,
            37, 0, 30, -1, 0, 0, 0,
            38, 0, 31, -1, 0, 0, 0 },
        // 4: help, 5: about, 6: exit
        { 4, 12, 8, -1, -1, -1, 0 },
        { 5, 21, 8, -1, -1, -1, 0 },
        { 6, 11, 9, 10, 0, 0, 0 },
        // 7: splash, then the menu tune and the main menu
        { 0, 1, 7, 0, 1500, 0xFFFFFF }
    };

    static {
        // The bounds match levelDelays' sizes; level index 0 is level 1.
        for (int stage = 0; stage < 12; stage++) {
            for (int level = 0; level < 15; level++) {
                // Multiplying before dividing keeps the integer precision. Stage 0 at level 15 is
                // 700 - 700 * 14 / 20 = 210. Stage 1 at level 2 is 400 - 20 = 380.
                levelDelays[stage][level] = baseDelays[stage] - baseDelays[stage] * level / 20;
            }
        }
    }
}
