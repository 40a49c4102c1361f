package melbeTec.utils;

/**
 * Runs tasks one after another: each task calls runNextTask() when its work (possibly
 * asynchronous) is done. After the last one the listener hears onSucesso; an exception from a
 * task stops the queue and the listener hears onErro.
 */
public class TaskQueue
{
   public interface Listener
   {
      void onErro(Exception ex);

      void onSucesso();
   }

   public abstract static class Task
   {
      private TaskQueue mQueue;

      public abstract void onExecute() throws Exception;

      public void runNextTask()
      {
         mQueue.next();
      }
   }

   private final Listener mListener;
   private final Task[] mTasks;
   private int mProxima = 0;

   private TaskQueue(Listener listener, Task[] tasks)
   {
      mListener = listener;
      mTasks = tasks;
   }

   public static void executeTaskQueue(Listener listener, Task... tasks)
   {
      new TaskQueue(listener, tasks).next();
   }

   private void next()
   {
      if (mProxima >= mTasks.length)
      {
         mListener.onSucesso();
         return;
      }
      Task task = mTasks[mProxima++];
      task.mQueue = this;
      try
      {
         task.onExecute();
      }
      catch (Exception ex)
      {
         mListener.onErro(ex);
      }
   }
}
