package bravatro.sonic.drumpicker;

/**
 * A interface of scroller that allows to query the position an active scroller will finish in.
 */
public interface IDrumPickerScroller {

    /**
     * Computes the final y position that the scroller will finish in.
     *
     * @return the final y position
     */
    public int getFinalY();
}
