package app.progress;

/**
 * One flag per stage, set once that stage's achievement has been unlocked.
 */
public class GameProgress {
    public boolean noviceCleared;
    public boolean rookieCleared;
    public boolean intermediateCleared;
    public boolean mavinCleared;
    public boolean expertCleared;
    public boolean masterCleared;
    public boolean seniorMasterCleared;
    public boolean grandMasterCleared;
}
