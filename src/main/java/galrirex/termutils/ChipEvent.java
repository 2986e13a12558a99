/*
 * Action event carrying a command string, timestamped at creation, with no modifiers.
 */
package galrirex.termutils;

import java.awt.event.ActionEvent;
import java.util.Date;

public class ChipEvent extends ActionEvent {

	public ChipEvent(Object source, int id, String command) {
		super(source, id, command, new Date().getTime(), 0);
	}
}
