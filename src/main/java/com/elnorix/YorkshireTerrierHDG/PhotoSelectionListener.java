/*
 * A single callback that a grid click hands the tapped cell's position to.
 */
package com.elnorix.YorkshireTerrierHDG;

/** Told which grid position the user tapped. */
public interface PhotoSelectionListener {

    void onItemClick(int position);
}
