/*
 * Builds ACTION_SEND intents from the running Cocos2dx activity to share text, or text plus a
 * drawable image, either through the system chooser or straight to a matching app. For images,
 * shareImg passes the image name to getResourcesUri, which finds the drawable's id and rebuilds it
 * as an android.resource URI. Other helpers decode a bitmap from assets, or write a bitmap to
 * external storage and return a file URI, or null on failure. Every method reaches resources
 * through Cocos2dxActivity.getContext().
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShareUtil {
    private static String TAG="ShareUtil";
    /**
     * Returns without acting when there is no activity, or when text is null or empty. The subject
     * is set only for a non-empty title. An empty chooserTitle starts the intent directly;
     * otherwise the system chooser is shown under that title.
     */
    public static void shareText(String chooserTitle, String title, String text) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (activity == null) {
            return;
        }
        if (text == null || "".equals(text)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null && !"".equals(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (chooserTitle == null || "".equals(chooserTitle)) {
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    public static void shareImg(String chooserTitle, String title, String extraText, String imageName) {
        Log.d(TAG, "shareImg: 分享图片和文字内容 begin");
        Cocos2dxActivity activity= (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (activity==null){
            return;
        }
        Intent intent=new Intent(Intent.ACTION_SEND);
        // Plain text unless an image is attached below.
        intent.setType("text/plain");
        if (title!=null&&!"".equals(title)){
            intent.putExtra(Intent.EXTRA_SUBJECT,title);
        }
        // The same text goes under EXTRA_TEXT, "sms_body" and "Kdescription", so a receiver that
        // reads any one of these keys gets it.
        if (extraText!=null&&!"".equals(extraText)){
            intent.putExtra(Intent.EXTRA_TEXT,extraText);
            intent.putExtra("sms_body", extraText);
            intent.putExtra("Kdescription",extraText);
        }
        if (imageName!=null&&!"".equals(imageName)){

            Uri uri =getResourcesUri(imageName);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        if (chooserTitle==null||"".equals(chooserTitle)){
            activity.startActivity(intent);
        }else {
            activity.startActivity(Intent.createChooser(intent,chooserTitle));
        }


        Log.d(TAG, "shareImg: 分享图片和文字内容 end");

    }

    /**
     * Returns null when the asset cannot be opened or decoded; the IOException is printed, not
     * thrown.
     */
    private static Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = Cocos2dxActivity.getContext().getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    private static Uri saveBitmap(Bitmap bitmap, String bitName) {
        String fileName;
        File file;
        String dirName = "renji";
        try {
            // The path is the external storage root, then "renji", then bitName plus ".jpg", so
            // bitName "shot" gives <root>/renji/shot.jpg.
            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirName + "/" + bitName + ".jpg";
            file = new File(fileName);
            // Parent directories are created only when the file is missing; an existing file is
            // overwritten by the stream below.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    private static Uri getResourcesUri(int id) {
        Context context= Cocos2dxActivity.getContext();
        Resources r=context.getResources();
        return Uri.parse("android.resource://" + r.getResourcePackageName(id) + "/" + r.getResourceTypeName(id) + "/" + r.getResourceEntryName(id));
    }
    private static Uri getResourcesUri(String drawableName){
        Context context= Cocos2dxActivity.getContext();
        Uri uri=getResourcesUri(context.getResources().getIdentifier(drawableName,"drawable",context.getPackageName()));
        Log.d(TAG, "getResourcesUri: "+uri.toString());
        return uri;
    }

}
