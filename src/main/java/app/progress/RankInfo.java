package app.progress;

import com.jaltebex.blockpuzzleultimate.GameActivity;

import java.util.Locale;

public class RankInfo {
    public final StageLabel[] stages;
    public int rank;
    public int stageTotal;
    public int completedCount;
    public float progress;
    public int pageCount;
    public String rankName;
    public String progressLabel;
    public boolean unlocked;
    public float ratio;

    /**
     * stageTotal must be set before updateProgress, which divides by it. nameOf sets ratio as a
     * side effect.
     */
    public RankInfo(final int rank, final int count) {
        this.rank = rank;
        this.rankName = this.nameOf(rank);
        this.stages = new StageLabel[count];
        this.stageTotal = count;
        this.completedCount = 0;
        this.updateProgress(rank);
        this.unlocked = false;
        // pageCount is count/20 rounded up. For example, 45 stages give 3 pages.
        final float pages = count / 20.0f;
        this.pageCount = count / 20;
        if (pages - this.pageCount > 0.0f) {
            ++this.pageCount;
        }
        for (int i = 0; i < count; ++i) {
            this.stages[i] = new StageLabel(i);
        }
    }

    /**
     * An unknown rank returns an empty string and leaves ratio unchanged.
     */
    public String nameOf(final int rank) {
        String s = "";
        switch (rank) {
            case 0: {
                this.ratio = 0.5f;
                s = "NOVICE";
                break;
            }
            case 1: {
                this.ratio = 0.5f;
                s = "ROOKIE";
                break;
            }
            case 2: {
                this.ratio = 0.41f;
                s = "INTERMEDIATE";
                break;
            }
            case 3: {
                this.ratio = 0.5f;
                s = "MAVIN";
                break;
            }
            case 4: {
                this.ratio = 0.5f;
                s = "EXPERT";
                break;
            }
            case 5: {
                this.ratio = 0.5f;
                s = "MASTER";
                break;
            }
            case 6: {
                this.ratio = 0.41f;
                s = "SENIORMASTER";
                break;
            }
            case 7: {
                this.ratio = 0.41f;
                s = "GRANDMASTER";
                break;
            }
        }
        return s;
    }

    public void updateProgress(final int rank) {
        // Float division, so a total of 0 gives Infinity or NaN rather than throwing.
        this.progress = GameActivity.save.stageUnlocks[rank].count / (float) this.stageTotal;
        // One decimal in the default locale, so the separator follows the locale. For example, 7
        // of 20 gives "35.0%".
        this.progressLabel = String.format(Locale.getDefault(), "%.1f", this.progress * 100.0F) + "%";
    }
}
