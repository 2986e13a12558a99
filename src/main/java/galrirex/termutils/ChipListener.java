/*
 * Listener interface whose single method, dispatchChip, receives a ChipEvent.
 */
package galrirex.termutils;

import java.util.EventListener;

public interface ChipListener extends EventListener {

  public void dispatchChip(ChipEvent e);
}
