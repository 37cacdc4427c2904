/*
 * Saves each JPEG frame the camera delivers. It writes the raw bytes to a file named from the
 * time, camera side, orientation and focus flag, rotates the image, stamps the time on it and
 * rewrites the file, then copies the original EXIF tags back. Success is published through static
 * fields, which PhotoFolderFragment reads at construction, and through a broadcast carrying the
 * same values. Failure sends a broadcast with only the error status.
 */
package com.brivoro.phototimer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

/**
 * PhotoHandler Обработчик снимка камеры (сохраняет полученную фотку)
 */
class PhotoHandler implements Camera.PictureCallback {
    /**
     * Written only after a complete save, so they describe the last successful save by any
     * handler, or stay null before one.
     */
    private static String lastPhotoDirName = null; //последняя фотка-папка
    private static String lastFileName = null; //последняя фотка-имя
    private static String lastFullFileName = null; //последняя фотка-имя+путь
    private static int lastOrientation = 0; //ориентация последней фотки
    /**
     * Released at the very start of onPictureTaken, before any file work, so a thread waiting on
     * it can go on while the frame is still being saved.
     */
    final Semaphore locker; //данные для асинхронного выполнения
    final Context context;
    final String photoDirName;
    final String LOG_TAG = "PhotoHandlerTag";
    final boolean isBackCamera;
    final DeviceOrientation deviceOrientation;
    final boolean isFocus;

    public PhotoHandler(Context context, String photoDirName, boolean isBackCamera, Semaphore locker, DeviceOrientation deviceOrientation, boolean isFocus) {
        this.context = context;
        this.photoDirName = photoDirName;
        this.isBackCamera = isBackCamera;
        this.locker = locker;
        this.deviceOrientation = deviceOrientation;
        this.isFocus = isFocus;
    }

    /**
     * Путь к папке с фоткой
     */
    public static String getLastPhotoDirName() {
        return lastPhotoDirName;
    }

    /**
     * Имя фотки
     */
    public static String getLastFileName() {
        return lastFileName;
    }

    /**
     * Путь+Имя фотки
     */
    public static String getLastFullFileName() {
        return lastFullFileName;
    }

    /**
     * Ступени ориентации девайса на момент фотки
     */
    public static int getLastOrientation() {
        return lastOrientation;
    }

    /**
     * Строка (имя) фронтальной/хвостовой камеры
     */
    final String faceName() {
        return isBackCamera ? "back" : "front";
    }

    /**
     * Callback на получение фотки от камеры
     */
    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
        locker.release();
        final int orientation = deviceOrientation.getOrientation(); //ориентация
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String dateTime = sdf.format(date);
        // A focused back-camera shot at orientation 90 gets a name of the form
        // yyyyMMdd_HHmmss_back_90f.jpg; without focus the "f" is dropped.
        String fileName = dateTime + "_" + faceName() + "_" + orientation + ((isFocus ? "f" : "")) + ".jpg"; //имя файла
        String fullFilename = photoDirName + File.separator + fileName; //путь + имя файла
        File pictureFileName = new File(fullFilename);

        try {
            //сохраняем исходные данные в новый файл
            try (FileOutputStream fos1 = new FileOutputStream(pictureFileName)) {
                // The raw camera bytes go to disk first so ExifInterface can read the camera's
                // tags from a real file.
                fos1.write(data);
            }
            //EXIF читается из исходного снимка до перезаписи файла
            ExifInterface exifFrom = new ExifInterface(fullFilename);

            //повернуть фотку, добавить время и перезаписать файл
            Bitmap bitmap = rotate(data, orientation);
            addTimestamp(bitmap, date);
            try (FileOutputStream fos = new FileOutputStream(pictureFileName)) {
                // Re-encoding at quality 100 replaces the file content, and the compressed bitmap
                // carries no EXIF; this is why the tags read earlier are written back below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

            String make = exifFrom.getAttribute(ExifInterface.TAG_MAKE);
            // A frame without a Make tag keeps the other tags and gets no Make tag.
            if (make != null)
                exifFrom.setAttribute(ExifInterface.TAG_MAKE, make.trim() + " +PhotoTimer");
            // Writes the tags held by exifFrom, including the amended Make, into the re-encoded
            // file at the same path.
            exifFrom.saveAttributes();

            //задаём последние параметры для PhotoFolderActivity и перезаливаем
            lastPhotoDirName = photoDirName;
            lastFileName = fileName;
            lastFullFileName = fullFilename;
            lastOrientation = orientation;
            context.sendBroadcast(new Intent(Global.broadcastAction)
                            .putExtra(Global.paramStatus, Global.Status.FileSaved)
                            .putExtra(Global.orientation, orientation)
                            .putExtra(Global.photoDir, photoDirName)
                            .putExtra(Global.fileName, fileName)
                            .putExtra(Global.fullFileName, fullFilename)
            );
            Log.d(LOG_TAG, "New image saved: '" + fullFilename + "'");
        } catch (Exception e) {
            // The error broadcast has only the status, so receivers can't tell which file failed.
            context.sendBroadcast(new Intent(Global.broadcastAction)
                    .putExtra(Global.paramStatus, Global.Status.FileSaveError)
            );
            Log.d(LOG_TAG, "File'" + fullFilename + "' not saved: " + e.getMessage());
        }
    }

    /**
     * The back camera adds 90 to the device orientation (270 gives 360). The front camera
     * subtracts 90 from 0 and 180 (giving -90 and 90) and adds 90 to 90 and 270 (giving 180 and
     * 360). Any other front value leaves rotation at 0. The angle and the decoded bitmap then go
     * to ImageTools.rotate.
     */
    final Bitmap rotate(byte[] imageArray, int orientation) {
        int rotation = 0;
        if (!isBackCamera)
            switch (orientation) {  //для фронтальной корректируем ориентацию
                case 0:
                case 180:
                    rotation = orientation - 90;
                    break;
                case 90:
                case 270:
                    rotation = orientation + 90;
                    break;
            }
        else
            rotation = orientation + 90; //для задней камеры смещение на 90 градусов
        Bitmap source = ImageTools.toBitmap(imageArray); //чтение исходного файла в bitmap
        return ImageTools.rotate(source, rotation);
    }

    private void addTimestamp(Bitmap bitmap, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(date);
        // Sizes scale with width against a 960-pixel base: a 1920-wide image gives kf 2, so text
        // size is 70 and the text starts 40 pixels from the left.
        float kf = bitmap.getWidth()/960f;

        // Draws directly into the passed bitmap, which onPictureTaken then compresses.
        Canvas cs = new Canvas(bitmap);

        Paint tPaint =new Paint();
        tPaint.setTextSize(35f *kf);
        tPaint.setColor(Color.YELLOW);
        tPaint.setShadowLayer(10, 0, 0, Color.BLACK);
        tPaint.setStyle(Paint.Style.FILL);
        // The width of "yY" serves as the text height, so the baseline sits 15*kf plus that width
        // below the top edge.
        float height = tPaint.measureText("yY");
        cs.drawText(dateTime,20 *kf, 15 *kf + height, tPaint);
    }
}
