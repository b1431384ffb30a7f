/*
 * Keeps the content files (data.xml, system.xml and the resource files they name) in the app's
 * data directories, turns the parsed content tree into the model's root container, and refreshes
 * all of it from the web interface. On construction it seeds absent files from the APK assets,
 * loads data.xml, and records its version along with a size-sorted list of resources whose files
 * are still absent. Each resume starts one chain of downloads: system.xml, then data.xml, then the
 * missing resources one at a time, with each step started from onWebClientCompleted. It also gives
 * folders a select command that opens PDF items in an external viewer.
 */
package com.alsator.p537.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerFolder;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.ContainerPDF;
import com.alsator.p537.valueObjects.ObservableStack;
import com.alsator.webclient.IWebClientListener;
import com.alsator.webclient.WebClient;

import content.ContentContainer;
import content.ContentHandler;
import content.ContentProperty;
import content.ContentResource;

import ftcore.FTResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DataHandler extends BaseHandler implements IWebClientListener {

    /**
     * Set when a download chain starts and cleared when it ends, which happens when system.xml
     * fails or the missing list is exhausted.
     */
    private boolean _isUpdating;
    private File _filePathDataXML;
    private File _filePathSystemXML;
    /**
     * Version of the loaded data.xml. A downloaded data.xml replaces the local file only when its
     * version differs from this value, whether it is older or newer.
     */
    private double _timestampData;
    /**
     * Resources whose files are absent, smallest first. The chain always downloads element 0 and
     * removes it when that download completes.
     */
    private ArrayList<ContentResource> _missingResources;

    public DataHandler() {
        super();
        this._filePathDataXML = new File(Globals.directoryData(), "data.xml");
        this._filePathSystemXML = new File(Globals.directoryData(), "system.xml");
        this.loadContent();
        this._model.getOpenedContainers().addListener(this);
    }

    @Override
    public void dispose() {
        this._model.getOpenedContainers().removeListener(this);
        super.dispose();
    }

    /**
     * The assets are seeded only when data.xml is absent. The directory holding data.xml is then
     * parsed, and each resource value, which is relative to the files directory, is rewritten to
     * that file's path before the tree is converted.
     */
    private void loadContent() {
        if (!this._filePathDataXML.exists()) {
            this.copyAssetToFile(this._filePathDataXML);
            this.copyAssetToFile(this._filePathSystemXML);
        }
        if (this._filePathDataXML.exists()) {
            ContentHandler handler = new ContentHandler();
            ContentContainer container = handler.loadProjectFromDirectory(this._filePathDataXML.getParentFile());
            if (container != null) {
                this._timestampData = container.getVersion();
                this._missingResources = null;
                ArrayList<ContentContainer> containers = ContentHandler.getAllContainerFromParent(container, ContentContainer.class);
                // Keyed by hash so that resources sharing one file are queued once; the first one
                // seen is kept.
                HashMap<String, ContentResource> mapMissing = new HashMap<String, ContentResource>();
                for (ContentContainer child : containers) {
                    for (ContentProperty property : child.getProperties()) {
                        if (property instanceof ContentResource) {
                            ContentResource item = (ContentResource)property;
                            File newFile = new File(Globals.directoryFiles(), item.getValue());
                            // A value that resolves outside the files directory, such as one
                            // beginning with "../", is skipped: it keeps its relative value, is
                            // not copied from the assets and is never queued for download.
                            if (!this.isInsideDirectory(Globals.directoryFiles(), newFile)) {
                                continue;
                            }
                            item.setValue(newFile.getPath());
                            if (!newFile.exists()) {
                                // The asset lookup uses only the file name, so a value like
                                // "sub/a.pdf" is copied from the asset "a.pdf".
                                this.copyAssetToFile(newFile);
                            }
                            if (!newFile.exists() && !mapMissing.containsKey(item.getHash())) {
                                mapMissing.put(item.getHash(), item);
                            }
                        }
                    }
                }
                // Conversion runs after the paths were rewritten, so the containers' properties
                // receive the rewritten resource paths.
                ContainerFolder rootContainer = (ContainerFolder)this.convertContentContainerToFTResponse(container);
                this._model.setRootContainer(rootContainer);
                // The queue is rebuilt on every load, so a reload in the middle of a chain
                // replaces the list of pending downloads.
                this._missingResources = new ArrayList<ContentResource>(mapMissing.values());
                if (this._missingResources.size() > 0) {
                    // Smallest resources are downloaded first
                    Collections.sort(this._missingResources, new Comparator<ContentResource>() {
                        @Override
                        public int compare(ContentResource first, ContentResource second) {
                            // Plain ascending order by size. For example, sizes 500, 20 and 300
                            // end up as 20, 300, 500.
                            if (first.getSize() == second.getSize())
                                return 0;
                            return first.getSize() < second.getSize() ? -1 : 1;
                        }
                    });
                }
            }
        }
    }

    /**
     * Recursively maps a content tree to value objects. The class is chosen by type name, the
     * title and every property are copied as strings, and a folder's children are converted in
     * order.
     */
    private FTResponse convertContentContainerToFTResponse(ContentContainer item) {
        // The container class is derived from the content type name; unknown types become folders
        Class<?> targetClass = null;
        // A failed lookup leaves targetClass null, so newInstance throws below and the
        // ContainerFolder fallback applies. A class that exists but is not a ContainerBase also
        // falls back, through the failed cast.
        try {
            // For example, content type "PDF" resolves to
            // com.alsator.p537.valueObjects.ContainerPDF.
            targetClass = Class.forName(ContainerBase.class.getName().replace("Base", "") + item.getContentType().getName());
        } catch (Exception e) {
        }
        ContainerBase result;
        try {
            result = (ContainerBase)targetClass.newInstance();
        } catch(Exception e) {
            result = new ContainerFolder();
        }
        result.setTitle(item.getTitle());
        if (item.getProperties() != null) {
            for (ContentProperty property : item.getProperties()) {
                result.setPropertyString(property.getName(), property.getValue());
            }
        }
        if (result instanceof ContainerFolder) {
            ContainerFolder folderItem = (ContainerFolder)result;
            if (item.getChildren() != null) {
                // children receives every converted child, while getItems receives only the list
                // items, so the two can differ in length.
                ArrayList<ContainerBase> children = new ArrayList<ContainerBase>();
                for (ContentContainer child : item.getChildren()) {
                    ContainerBase newChild = (ContainerBase) this.convertContentContainerToFTResponse(child);
                    children.add(newChild);
                    if (newChild instanceof ContainerListItemBase) {
                        folderItem.getItems().add((ContainerListItemBase)newChild);
                    }
                }
                ((ContainerFolder) result).setChildren(children.toArray(new ContainerBase[0]));
                return result;
            }
        }
        return result;
    }

    /**
     * Both paths are made canonical, so ".." segments and links are resolved before the
     * comparison. Appending the separator keeps a sibling such as "/d/files2/x" from matching the
     * base "/d/files". An IOException counts as outside.
     */
    private boolean isInsideDirectory(File directory, File file) {
        try {
            String basePath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the asset named by the file's last path segment into that file, 1 KB at a time.
     * Callers check exists() afterwards to learn whether the copy succeeded.
     */
    private void copyAssetToFile(File file) {
        AssetManager assetManager = this.getContext().getAssets();
        String filename = file.getName();
        if (filename != null) {
            try (InputStream in = assetManager.open(filename); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } catch(IOException e) {
                // A copy cut short is not kept, so exists() does not take it for the file.
                file.delete();
            }
        }
    }

    private void updateContent() {
        // The guard stops a resume from starting a second chain while one is running. Every chain
        // begins with system.xml.
        if (!this._isUpdating) {
            this._isUpdating = true;
            this.downloadContentFile(this._filePathSystemXML, Globals.interfaceURL());
        }
    }

    /**
     * Downloads baseUrl plus the target's name into a sibling ".download" file. For example, a
     * target ".../x.pdf" with base URL + "files/" fetches "files/x.pdf" into "x.pdf.download".
     * Only the name goes into the URL, and the real file is replaced only in onWebClientCompleted.
     */
    private void downloadContentFile(File targetFile, String baseUrl) {
        File newFile = new File(targetFile.getPath() + ".download");
        String targetUrl = baseUrl + targetFile.getName();
        WebClient call = new WebClient(targetUrl, WebClient.Modes.Download, this);
        call.setFile(newFile);
        call.execute();
    }

    /**
     * Continues the chain with the head of the queue; the head is removed only when its download
     * completes. Queued values are always rewritten paths, since skipped resources are never
     * queued. A null or empty queue ends the chain.
     */
    private void downloadNextMissingFile() {
        if (this._missingResources != null && this._missingResources.size() != 0) {
            ContentResource resource = this._missingResources.get(0);
            this.downloadContentFile(new File(resource.getValue()), Globals.interfaceURL() + "files/");
        } else {
            this._isUpdating = false;
        }
    }

    @Override
    public void applicationDidResume() {
        super.applicationDidResume();
        this.updateContent();
    }

    @Override
    public void onWebClientStarted(WebClient client){
    }

    @Override
    public void onWebClientProgressChanged(WebClient client, Integer value) {
    }

    /**
     * Advances the chain according to which file was downloaded. A download file that does not
     * exist is treated as a failed step.
     */
    @Override
    public void onWebClientCompleted(WebClient client, String result) {
        // Download files carry the ".download" suffix, hence the prefix match: for example,
        // "system.xml.download".
        if (client.getFile().getName().startsWith("system.xml")) {
            if (!client.getFile().exists()) {
                // A failed system.xml ends the chain without trying data.xml or any resources.
                this._isUpdating = false;
            } else {
                if (this._filePathSystemXML.exists()) {
                    this._filePathSystemXML.delete();
                }
                client.getFile().renameTo(this._filePathSystemXML);
                // system.xml is only replaced here and is not parsed; the chain moves on to
                // data.xml.
                this.downloadContentFile(this._filePathDataXML, Globals.interfaceURL());
            }
        } else {
            if (client.getFile().getName().startsWith("data.xml")) {
                if (!client.getFile().exists()) {
                    // If data.xml did not arrive, the resources queued by the last load are still
                    // fetched.
                    this.downloadNextMissingFile();
                } else {
                    ContentHandler contentHandler = new ContentHandler();
                    ContentContainer container = contentHandler.loadContainerFromFile(client.getFile());
                    // A replacement triggers loadContent, which rebuilds the model root and the
                    // queue before the chain continues.
                    if (container != null && this._timestampData != container.getVersion()) {
                        if (this._filePathDataXML.exists()) {
                            this._filePathDataXML.delete();
                        }
                        client.getFile().renameTo(this._filePathDataXML);
                        this.loadContent();
                    }
                    this.downloadNextMissingFile();
                }
            } else {
                // Only resource downloads reach this branch, and each one was started for element
                // 0, so the head is the resource this download belongs to.
                ContentResource resource = this._missingResources.get(0);
                if (client.getFile().exists()) {
                    File targetFile = new File(resource.getValue());
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    client.getFile().renameTo(targetFile);
                }
                // The resource is dropped even when its download failed, so each resource is tried
                // at most once per chain.
                this._missingResources.remove(resource);
                this.downloadNextMissingFile();
            }
        }
    }

    /**
     * For a folder's select command, only a ContainerPDF whose PDF file exists on disk is
     * selectable; for example, an item whose file is still queued reports false. Other commands
     * keep the base result.
     */
    @Override
    public boolean relayCommandCanExecute(RelayCommand sender, Object parameter) {
        boolean result = super.relayCommandCanExecute(sender, parameter);
        if (sender.getObject() instanceof ContainerFolder) {
            ContainerFolder container = (ContainerFolder)sender.getObject();
            if (sender == container.getSelectCommand()) {
                if (!(parameter instanceof ContainerPDF)) {
                    result = false;
                } else {
                    ContainerPDF item = (ContainerPDF)parameter;
                    if (item.getPathPDF() == null) {
                        result = false;
                    } else {
                        result = new File(item.getPathPDF()).exists();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Opens the PDF in an external viewer through the authority formed from the package name plus
     * ".fileProvider", granting read access to the URI. If no viewer is installed a toast is
     * shown; any other exception, such as a failed cast, ends the call quietly.
     */
    @Override
    public void relayCommandExecute(RelayCommand sender, Object parameter) {
        super.relayCommandExecute(sender, parameter);
        if (sender.getObject() instanceof ContainerFolder) {
            ContainerFolder container = (ContainerFolder)sender.getObject();
            if (sender == container.getSelectCommand()) {
                try {
                    ContainerPDF item = (ContainerPDF)parameter;
                    File file = new File(item.getPathPDF());
                    Uri fileUri = FileProvider.getUriForFile(this.getContext(),
                            this.getContext().getApplicationContext().getPackageName() + ".fileProvider",
                            file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(fileUri, "application/pdf");
                    MainActivity.getSharedActivity().startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    Toast.makeText(this.getContext(), R.string.NoApplicationForPDF, Toast.LENGTH_LONG).show();
                } catch(Exception e) {
                }
            }
        }
    }

    /**
     * Any earlier select command is disposed before a new one bound to this handler replaces it,
     * so pushing a folder again does not leave its old command active.
     */
    private void initializeFolder(ContainerFolder folder) {
        this.disposeFolder(folder);
        folder.setSelectCommand(new RelayCommand(folder, this));
    }

    private void disposeFolder(ContainerFolder folder) {
        if (folder.getSelectCommand() != null) {
            folder.getSelectCommand().dispose();
        }
    }

	@Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        if (object instanceof ContainerFolder) {
            this.initializeFolder((ContainerFolder) object);
        }
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        if (object instanceof ContainerFolder) {
            this.disposeFolder((ContainerFolder)object);
        }
        // After a pop the new top is handled as if freshly pushed, so a folder shown again gets a
        // fresh select command.
        this.stackDidPushObject(stack, this._model.getOpenedContainers().peek());
    }
}
