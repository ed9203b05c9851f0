/**
 * Refreshes the activity of the owner's task, looked up in DecoderHub by the owner's task id, but
 * only when that activity is the one the display currently shows.
 */
final class CurrentTaskChecker implements Runnable
{
   private final TaskHolder owner;
   
   
   CurrentTaskChecker(TaskHolder owner) {
      this.owner = owner;
   }


   public final void run()
   {
      if (DecoderHub.getTask(TaskHolder.getTaskId(this.owner)).getActivity() ==
            Display.getInstance().getCurrent())
      {
         DecoderHub.getTask(TaskHolder.getTaskId(this.owner)).getActivity().refresh();
      }
   }
}
