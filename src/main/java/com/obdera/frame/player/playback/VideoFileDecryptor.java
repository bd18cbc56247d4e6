package com.obdera.frame.player.playback;

import android.content.Context;

import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.BadPaddingException;

/**
 * VideoFileDecryptor.java 视频文件解密
 */
public class VideoFileDecryptor {


    /**
     * 解密视频文件
     */
    public static boolean decryptVideoFile(Context context, String sourcePath,
                                           String videoName) throws BadPaddingException, IOException, Exception {
        boolean decryptSuccess = false;
        if (StringUtils.isNotEmpty(videoName) && StringUtils.isNotEmpty(sourcePath)) {
            // 本地加密文件路径
            File encryptSrcFile = new File(sourcePath,
                    "videofile.dat");
            // 解密后的本地文件路径
            File decryptDstFile = new File(sourcePath,
                    "videofile.mp4");
            // A missing encrypted source is reported as BadPaddingException, a target that can't be
            // created as IOException, so callers can tell them apart.
            if (!encryptSrcFile.exists()) {
                throw new BadPaddingException();
            }
            // The target is created when missing; it is opened "rwd", so every write goes straight
            // to storage.
            if (!decryptDstFile.exists() && !decryptDstFile.createNewFile()) {
                throw new IOException();
            }
            RandomAccessFile decryptFile = new RandomAccessFile(decryptDstFile,
                    "rwd");
            decryptSuccess = CryptoUtil.decrypt(encryptSrcFile,
                    decryptFile, videoName);
        }
        return decryptSuccess;
    }
}
