/*
 * Keeps a single stack of navigation stages; getInstance must run first, since it creates the list
 * that push and pop use.
 */
package tv.accedo.nbcu.config;

import java.util.ArrayList;

import tv.accedo.nbcu.models.assets.NavigationStage;

public final class NavigationHistory {

    private static NavigationHistory instance;
    private static ArrayList<NavigationStage> stages;


    public static NavigationHistory getInstance() {
        if (instance == null) {
            instance = new NavigationHistory();
            stages = new ArrayList<>();
        }
        return instance;
    }

    public static void push(NavigationStage stage) {
        // Skips a stage whose class matches the top stage's.
        if (stages.size()>0?!stage.getMyClass().equals(stages.get(stages.size()-1).getMyClass()):true)
            stages.add(stage);


    }

    /**
     * Drops the top stage and returns the new top; returns null when fewer than two stages remain.
     */
    public static NavigationStage pop() {
        try {
            stages.remove(stages.size() - 1);
            return stages.get(stages.size() - 1);
        } catch (Exception e) {
            return null;
        }
    }


}
