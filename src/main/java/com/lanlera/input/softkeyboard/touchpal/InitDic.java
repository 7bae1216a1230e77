/*
 * Prepares the dictionary files in app-private storage and builds two engine dictionaries, English
 * at index 0 and pinyin at index 1. init wraps the work in an RxJava Maybe, so nothing runs until
 * subscription. On first run it copies the "data" asset tree into the files directory, recopies it
 * when fewer than four entries exist, and then calls initDic. initDic opens ROM images through
 * RandomAccessFile and reads user images fully into memory. If the western user image fails the
 * engine's match check, the folder is replaced from assets and the English images are reopened.
 */
package com.lanlera.input.softkeyboard.touchpal;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.imagedescriptor.IImageDescriptor;

import io.reactivex.Maybe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InitDic {

    /**
     * Carries its own leading separator because callers append it directly to an absolute path
     * string.
     */
    public static final String DIC_FOLDER_NAME = "/touchpl";

    public static  Maybe<Dictionary[]> init(Context context) {

        return Maybe.create(emitter -> {
            File file = new File(getFilesDir(context), DIC_FOLDER_NAME);
            if(!file.exists()){
                // First run: the whole asset tree under "data" is mirrored into the folder.
                copyFolderFromAssets(context, "data", getFilesDir(context).getAbsolutePath() + DIC_FOLDER_NAME);
            }
            else if(file.listFiles().length < 4){
                replaceOrigin(context);
            }
            Dictionary[] dics = initDic(context);

            // When the subscriber has already disposed, the dictionaries are built but not
            // emitted.
            if (!emitter.isDisposed()){
                emitter.onSuccess(dics);
            }

        });

    }

    public static Dictionary[] initDic(Context context) {

        // A slot stays null when loading throws before it is filled, so a failure in the English
        // block leaves both slots null.
        Dictionary[] dics = new Dictionary[2];
        String folder = getFileFolder(context);

        try {
            IImageDescriptor[] idsEng = new IImageDescriptor[] {
                    LoadImage.fdInit(folder + "/english.rom", IImageDescriptor.IMAGE_TYPE_ROM),
                    LoadImage.bytesInit(folder + "/western.usr", IImageDescriptor.IMAGE_TYPE_USR),
            };

            // Only the western user image is checked. On a mismatch the whole folder is rebuilt,
            // which also resets the pinyin user file, and both English images are reopened from
            // the fresh copy.
            if (!Dictionary.checkUserImageMatch(Dictionary.DICT_TYPE_WESTERN, idsEng[1])) {
                replaceOrigin(context);
                idsEng[0] = LoadImage.fdInit(folder + "/english.rom", IImageDescriptor.IMAGE_TYPE_ROM);
                idsEng[1] = LoadImage.bytesInit(folder + "/western.usr", IImageDescriptor.IMAGE_TYPE_USR);
            }

            // The engine takes one image set, with the ROM image first and the user image second.
            Dictionary dicEng = new Dictionary(Dictionary.DICT_TYPE_WESTERN, new IImageDescriptor[][]{idsEng});
            dicEng.setOption(Dictionary.OPT_ENABLE_SPELL_CORRECTION, true);
            dicEng.setOption(Dictionary.OPT_SENTENCE_AUTO_SPACING, true);
            dics[0] = dicEng;

            IImageDescriptor[] idsPY = new IImageDescriptor[] {
                    LoadImage.fdInit(folder + "/pinyin.rom", IImageDescriptor.IMAGE_TYPE_ROM),
                    LoadImage.bytesInit(folder + "/chinese_simplified.usr", IImageDescriptor.IMAGE_TYPE_USR),
            };
            Dictionary dicPY = new Dictionary(Dictionary.DICT_TYPE_CHS_PINYIN, new IImageDescriptor[][]{idsPY});

            dicPY.setOptionPY(Dictionary.OPT_PY_AMBIGUOUSPINYIN_C_CH, true);
            dicPY.setOptionPY(Dictionary.OPT_PY_ENABLE_WESTERN, true);
            dics[1] = dicPY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dics;
    }

    private static void replaceOrigin(Context context) {
        // The old folder is deleted first so that stale or extra files do not survive the recopy.
        deleteDir(new File(getFilesDir(context), DIC_FOLDER_NAME));
        copyFolderFromAssets(context, "data", getFilesDir(context).getAbsolutePath() + DIC_FOLDER_NAME);
    }

    public static String getFileFolder(Context context) {
        return getFilesDir(context).getAbsolutePath() + DIC_FOLDER_NAME;
    }

    /**
     * Mirrors an asset directory tree under des depth-first. An IOException while listing logs the
     * error and skips that directory.
     */
    public static void copyFolderFromAssets(Context mContext, String src, String des) {
        try {
            AssetManager assetManager = mContext.getAssets();
            String fileNames[] = assetManager.list(src);

            for (String fileName : fileNames) {
                // A dot in the name decides between file and folder, so a dotless asset file is
                // handled as a directory.
                if (isFileByName(fileName)) {
                    // mkdirs runs before each file copy because the destination folder may not
                    // exist yet.
                    new File(des).mkdirs();
                    copyFileFromAssets(mContext, src + File.separator + fileName, des + "/" + fileName);
                } else {
                    String subSrc = src + "/" + fileName;
                    String subDes = des + "/" + fileName;
                    new File(subDes).mkdirs();
                    copyFolderFromAssets(mContext, subSrc, subDes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isFileByName(String fileName) {
        if (fileName.contains(".")) {
            return true;
        }
        return false;
    }

    public static void copyFileFromAssets(Context mContext, String src, String destPath) {
        try {
            InputStream inputStream = mContext.getAssets().open(src);
            copyFile(inputStream, destPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED, which is the readable and writable
     * state.
     */
    public static boolean hasExternalStorage(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static void copyFile(InputStream inputStream, String destFile) {
        // try-with-resources closes both streams, including the one passed in. An error part-way
        // through is logged and may leave a partial file behind.
        try (InputStream in = inputStream; FileOutputStream out = new FileOutputStream(new File(destFile))) {
            int read = 0;
            byte[] bytes = new byte[1024];
            while ((read = in.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the app files directory when it is missing, so every path built from it has an
     * existing parent.
     */
    public static File getFilesDir(Context context){
        File file = context.getFilesDir();
        if (!file.exists()){
            file.mkdirs();
        }
        return file;
    }


    /**
     * Deletes depth-first, removing children before their directory. It stops at the first failure
     * and returns false, and a plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }


}
