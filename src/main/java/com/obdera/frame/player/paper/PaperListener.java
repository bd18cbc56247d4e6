/*
 * An empty interface, held only by BasePaperLoader's paperListener field.
 */
package com.obdera.frame.player.paper;

public interface PaperListener {
}
