/*
 * Records voice messages from the microphone to AMR files and stores received voice data as AMR
 * files, all under UrlConfig.PATH with names from getFileName. A recording runs from startRecord,
 * which returns the file name, to stopRecord, which releases the recorder and returns the length
 * in whole seconds. cancelRecord ends it the same way and also deletes the file. mMediaRecorder,
 * fileName and startTime belong to one instance and describe its current or last recording.
 */
package com.alvero.tm.utils;

import android.media.MediaRecorder;

import com.alvero.tm.config.UrlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 语音消息：录制AMR文件，保存收到的AMR数据，文件都在UrlConfig.PATH下
 */
public class AudioRecoderUtils {

    /**
     * Shared by all instances and guarded by the class lock in getFileName.
     */
    private static long lastTime;

    private MediaRecorder mMediaRecorder;
    private String fileName;
    private long startTime;

    public AudioRecoderUtils() {
        new File(UrlConfig.PATH).mkdirs();
    }

    /**
     * 新的语音文件名（按时间，不重复）
     */
    public String getFileName() {
        synchronized (AudioRecoderUtils.class) {
            // Names never repeat within the process: if the clock has not moved past the last
            // name, the time is bumped by one millisecond, so two calls at time 1000 give 1000.amr
            // and 1001.amr.
            long time = Math.max(System.currentTimeMillis(), lastTime + 1);
            lastTime = time;
            return time + ".amr";
        }
    }

    /**
     * 把收到的语音数据存为AMR文件
     */
    public void saveAmr(String fileName, byte[] data) {
        new File(UrlConfig.PATH).mkdirs();
        FileOutputStream fos = null;
        try {
            // Names are appended directly to UrlConfig.PATH, so the file lands in that directory
            // only if PATH ends with a separator. An existing file with the same name is
            // overwritten.
            fos = new FileOutputStream(UrlConfig.PATH + fileName);
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 开始录音
     *
     * @return 录音文件名，失败为null
     */
    public String startRecord() {
        new File(UrlConfig.PATH).mkdirs();
        fileName = getFileName();
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs exactly this order: source, format, encoder, output file, prepare,
        // start. Any other order throws IllegalStateException, which the catch below handles.
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(UrlConfig.PATH + fileName);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Taken after start, so the duration in stopRecord leaves out setup time.
            startTime = System.currentTimeMillis();
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            release();
            fileName = null;
            return null;
        }
    }

    /**
     * 停止录音
     *
     * @return 录音时长（秒）
     */
    public int stopRecord() {
        // No recorder here means it was never started, its start failed, or it was already
        // stopped.
        if (mMediaRecorder == null) {
            return 0;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example right
            // after start; the recorder is still released below.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        release();
        // Whole seconds, truncated: 2900 ms gives 2.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    /**
     * 取消录音并删除文件
     */
    public void cancelRecord() {
        // Stopping first closes the file before it is deleted. fileName survives stopRecord, so
        // cancelling after a stop still deletes the file.
        stopRecord();
        if (fileName != null) {
            new File(UrlConfig.PATH + fileName).delete();
            fileName = null;
        }
    }

    private void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
