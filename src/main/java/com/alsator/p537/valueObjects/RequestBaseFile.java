/*
 * Abstract request holding a download path, an upload path and a progress value. A change of
 * progress is reported through the inherited notify.
 */
package com.alsator.p537.valueObjects;

import java.io.File;

public abstract class RequestBaseFile extends RequestBase
{
    public static final String ProgressProperty = "progress";

    private float _progress;
    private File _downloadPath;
    private File _uploadPath;

    public float getProgress()
    {
        return _progress;
    }

    public void setProgress(float progress)
    {
        // Equal values are skipped. On a change, the field is updated first, then the old and new
        // values are boxed and sent under ProgressProperty.
        if (progress != this._progress)
        {
            float oldValue = _progress;

            this._progress = progress;

            notify(ProgressProperty, Float.valueOf(oldValue), Float.valueOf(_progress));
        }
    }

    public File getDownloadPath()
    {
        return _downloadPath;
    }

    public void setDownloadPath(File downloadPath)
    {
        _downloadPath = downloadPath;
    }

    public File getUploadPath()
    {
        return _uploadPath;
    }

    public void setUploadPath(File uploadPath)
    {
        _uploadPath = uploadPath;
    }
}
