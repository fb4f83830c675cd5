/*
 * Summarises one rank for a level-select view: a display name with its text scale, a numbered
 * label per level, the number of 20-level pages, and the cleared share of levels taken from saved
 * progress.
 */
package app.progress;

import com.jaltebex.blockpuzzleultimate.GameActivity;

import java.util.Locale;

public class RankInfo {
    public final StageLabel[] levelLabels;
    public int rank;
    public int levelCount;
    public int currentPage;
    public float progress;
    public int pageCount;
    public String rankName;
    public String progressLabel;
    public boolean unlocked;
    public float nameScale;

    /**
     * levelCount must be set before updateProgress, which divides by it. nameOf sets nameScale as a
     * side effect.
     */
    public RankInfo(final int rank, final int count) {
        this.rank = rank;
        this.rankName = this.nameOf(rank);
        this.levelLabels = new StageLabel[count];
        this.levelCount = count;
        this.currentPage = 0;
        this.updateProgress(rank);
        this.unlocked = false;
        // pageCount is count/20 rounded up. For example, 45 levels give 3 pages.
        final float pages = count / 20.0f;
        this.pageCount = count / 20;
        // The fractional part catches any remainder: 40 levels give 2.0 - 2 = 0, so no extra page.
        if (pages - this.pageCount > 0.0f) {
            ++this.pageCount;
        }
        // One label per level, each numbered from 1.
        for (int i = 0; i < count; ++i) {
            this.levelLabels[i] = new StageLabel(i);
        }
    }

    /**
     * An unknown rank returns an empty string and leaves nameScale unchanged.
     */
    public String nameOf(final int rank) {
        String s = "";
        switch (rank) {
            case 0: {
                this.nameScale = 0.5f;
                s = "NOVICE";
                break;
            }
            case 1: {
                this.nameScale = 0.5f;
                s = "ROOKIE";
                break;
            }
            case 2: {
                this.nameScale = 0.41f;
                s = "INTERMEDIATE";
                break;
            }
            case 3: {
                this.nameScale = 0.5f;
                s = "MAVIN";
                break;
            }
            case 4: {
                this.nameScale = 0.5f;
                s = "EXPERT";
                break;
            }
            case 5: {
                this.nameScale = 0.5f;
                s = "MASTER";
                break;
            }
            case 6: {
                this.nameScale = 0.41f;
                s = "SENIORMASTER";
                break;
            }
            case 7: {
                this.nameScale = 0.41f;
                s = "GRANDMASTER";
                break;
            }
        }
        return s;
    }

    /**
     * Indexes saved progress by the rank passed in, not the rank field; a levelCount of 0 yields
     * infinity or NaN from float division instead of throwing.
     */
    public void updateProgress(final int rank) {
        this.progress = GameActivity.save.stageUnlocks[rank].count / (float) this.levelCount;
        // One decimal in the device locale: 12 of 45 gives 26.7%, and some locales print a comma.
        this.progressLabel = String.format(Locale.getDefault(), "%.1f", this.progress * 100.0F) + "%";
    }
}
