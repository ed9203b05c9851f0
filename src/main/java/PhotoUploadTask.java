/**
 * Uploads the photo together with the "image" entry of the context's image store. When the token
 * buffer is non-empty it first authenticates with the token, and then it sets
 * SettingsForm.adsEnabled. A failed authentication shows an error dialog and throws. That
 * exception, and any other exception from these steps, is caught, printed, shown in an upload
 * error dialog and rethrown as a RuntimeException that carries only the original message.
 */
final class PhotoUploadTask implements Runnable
{
   private final StringBuffer authToken;
   private final Photo photo;
   private final ActivityContext context;
   
   
   PhotoUploadTask(ActivityContext context, StringBuffer authToken, Photo photo)
   {
      this.context = context;
      this.authToken = authToken;
      this.photo = photo;
   }

   
   public final void run()
   {
      try
      {
         if (this.authToken.length() > 0)
         {
            if (!AppContext.authenticate(this.authToken.toString()))
            {
               Dialog.show("Error", "Failed to authenticate try again later", "Ok", "");
               throw new RuntimeException("Failed to authenticate");
            }
         }

         SettingsForm.adsEnabled = true;

         AppContext.uploadFile(((String) ImageStore.getStore(ActivityContext.getStoreKey(this.context)).get("image")), this.photo);
      }
      catch(Exception e)
      {
         e.printStackTrace();
         Dialog.show("Error", "Failed tp upload photo\n try again later", "Ok", "");
         throw new RuntimeException(e.getMessage());
      }
   }
}
