/**
 * Keeps its thread waiting on the DecoderHub monitor in 50 ms slices until it sees
 * setStopped(true). setStopped notifies that monitor so a waiter can recheck the flag without
 * waiting out its timeout, and interruptions are printed while the loop goes on.
 */
final class StopWaiter implements Runnable
{
   private boolean stopped;
   private final DecoderHub owner;
   
   
   StopWaiter(DecoderHub owner) {
      this.owner = owner;
   }


   public final void run()
   {
      while (!this.stopped)
      {
         synchronized( DecoderHub.getMonitor() )
         {
            try
            {
               DecoderHub.getMonitor().wait(50);
            }
            catch(InterruptedException e)
            {
               e.printStackTrace();
            }
         }
      }
   }


   public final void setStopped(boolean isStopped)
   {
      this.stopped = isStopped;

      synchronized( DecoderHub.getMonitor() )
      {
         DecoderHub.getMonitor().notify();
      }
   }
}
