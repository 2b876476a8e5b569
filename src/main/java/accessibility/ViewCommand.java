package accessibility;

import android.view.View;

/**
 * A class that represents a command to be taken upon performing a compatible action.
 */
public interface ViewCommand {
  /**
   * Attempts to perform the action upon the specified view using the specified argument.
   *
   * @param view The view this action applies to.
   * @param arguments Additional arguments for this action; may be {@code null}.
   * @return {@code true} if the action was performed.
   */
  boolean perform(View view, CommandArguments arguments);
}
