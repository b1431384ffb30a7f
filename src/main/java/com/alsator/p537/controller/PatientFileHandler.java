/*
 * Keeps patient files, which are named records with attached image or PDF resources, in the local
 * database and the app's files directory, and wires their commands as containers are pushed onto
 * and popped off the model's opened-container stack. Pushing a patient-file list loads its rows
 * and gives it add and select commands. Pushing a single file reloads it, gives it save, cancel,
 * delete and add commands, and listens to its property changes. Popping disposes those and
 * re-initialises whatever is then on top. A file's date is its key: its PatientFiles row is keyed
 * by date, and each PatientFilesResources row points back through patientFileId.
 */
package com.alsator.p537.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.ContainerPatientFile;
import com.alsator.p537.valueObjects.ContainerPatientFileResource;
import com.alsator.p537.valueObjects.ContainerPatientFiles;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every RelayCommand built here is given this handler, so relayCommandCanExecute and
 * relayCommandExecute dispatch first on the command's object type and then on which of that
 * object's commands it is.
 */
public class PatientFileHandler extends BaseHandler implements DialogBase.IDialogBaseListener {

	public PatientFileHandler()
	{
		super();
		
		// Registering with the opened-container stack is what triggers all loading here; dispose
		// must be called to unregister.
		_model.getOpenedContainers().addListener(this);
	}
	
	public void dispose()
	{
		_model.getOpenedContainers().removeListener(this);
		super.dispose();
	}
	
	/**
	 * Builds one ContainerPatientFile per PatientFiles row, selecting only the date column and
	 * then filling each through loadPatientFile by that date. The items are replaced in a single
	 * call; with a cloud URL set, the list keeps its current items.
	 */
	private void loadPatientFiles(ContainerPatientFiles patientFiles)
	{
		ArrayList<ContainerListItemBase> containerListItems = new ArrayList<ContainerListItemBase>();
		// Patient files are only stored locally when no cloud URL is configured
		if(Globals.cloudPatientFilesURL() == null || Globals.cloudPatientFilesURL().toString().length() <= 0){
			ArrayList<ContentValues> patientFilesValues =  _database.select("PatientFiles", new String[] { "date" });
			for(ContentValues patientFileValues : patientFilesValues){
				ContainerPatientFile patientFile = new ContainerPatientFile();
				containerListItems.add(patientFile);
				patientFile.setDate(patientFileValues.getAsInteger("date"));
				patientFile.setList(patientFiles);
				// loadPatientFile selects again by date, so each row costs one more query, plus
				// one for its resources.
				loadPatientFile(patientFile);
			}
			patientFiles.getItems().replace(containerListItems);
		}
	}
	
	/**
	 * Fills name, category and resources from the first row whose date matches. With no matching
	 * row, or with a cloud URL set, the file keeps its in-memory values.
	 */
	private void loadPatientFile(ContainerPatientFile patientFile)
	{
		if(Globals.cloudPatientFilesURL() == null || Globals.cloudPatientFilesURL().toString().length() <= 0){
			ArrayList<ContentValues> patientFileValues = _database.select("PatientFiles", "date=" + patientFile.getDate());
			if (patientFileValues.size() > 0){
				ContentValues patientFileValue = patientFileValues.get(0);
				patientFile.setName(patientFileValue.getAsString("name"));
				patientFile.setCategoryField(patientFileValue.getAsString("categoryField"));
				patientFile.setDocumentObjects(loadPatientFileResources(patientFile));
			}
		}
	}
	
	/**
	 * Each resource gets fresh commands and a listener through initializePatientFileResource
	 * before its fields are set, and it links back to the owning file object. No rows give an
	 * empty list rather than null, so callers can append to it.
	 */
	private ArrayList<ContainerPatientFileResource> loadPatientFileResources(ContainerPatientFile patientFile)
	{
		ArrayList<ContainerPatientFileResource> patientFileResources = new ArrayList<ContainerPatientFileResource>();
		ArrayList<ContentValues> patientFileResourceValues =  _database.select("PatientFilesResources", "patientFileId=" + patientFile.getDate());
		if(patientFileResourceValues.size() > 0){
			for(ContentValues patientFileResourceValue : patientFileResourceValues){
				ContainerPatientFileResource patientFileResource = new ContainerPatientFileResource();
				initializePatientFileResource(patientFileResource);
				patientFileResource.setPatientFile(patientFile);
				patientFileResource.setIdentifier(patientFileResourceValue.getAsString("identifier"));
				patientFileResource.setPatientFileId(patientFileResourceValue.getAsInteger("patientFileId"));
				patientFileResource.setFileName(patientFileResourceValue.getAsString("fileName"));
				patientFileResource.setIsPdfFile(patientFileResourceValue.getAsBoolean("isPdfFile"));
				patientFileResources.add(patientFileResource);
			}			
		}
		return patientFileResources;
	}
	
	/**
	 * Stamps savedOn with the current Unix time in seconds. A file whose date is still zero or
	 * less takes that stamp as its key, e.g. savedOn 1000 gives date 1000, and later saves keep
	 * that key.
	 */
	private void savePatientFile(ContainerPatientFile patientFile)
	{
		if(patientFile != null)
		{
			patientFile.setSavedOn((int)(new Date().getTime() / 1000));
			ContentValues patientFileValues = new ContentValues();
			if(patientFile.getDate() <= 0){
				patientFile.setDate(patientFile.getSavedOn());
			}
			patientFileValues.put("date", patientFile.getDate());
			patientFileValues.put("name", patientFile.getName());
			// A null or empty category is left out of the values instead of being written as
			// empty.
			if(patientFile.getCategoryField() != null && patientFile.getCategoryField().length() > 0){
				patientFileValues.put("categoryField", patientFile.getCategoryField());				
			}
			_database.save("PatientFiles", patientFileValues, "date=" + patientFile.getDate());
			
			// Resources are saved after the file row, each getting its stored copy and identifier
			// on its first save.
			savePatientFileResources(patientFile);
			
			if(Globals.cloudPatientFilesURL() != null){
				Globals.cloudPatientFilesURL().toString().length();
			}
		}
	}
	
	/**
	 * A resource without an identifier has its source file copied first, and the returned
	 * identifier becomes the key of its row. Later saves find the identifier set and skip the
	 * copy, so each source file is copied once.
	 */
	private void savePatientFileResources(ContainerPatientFile patientFile)
	{
		if(patientFile.getDocumentObjects() != null){
			for(ContainerPatientFileResource patientFileResource : patientFile.getDocumentObjects()){
				if(patientFileResource.getIdentifier() == null){
					patientFileResource.setIdentifier(copyResource(patientFileResource));
				}
				
				ContentValues patientFileResourceValues = new ContentValues();
				patientFileResourceValues.put("identifier", patientFileResource.getIdentifier());
				// patientFileId is the owning file's date as it was when the resource was added or
				// loaded.
				patientFileResourceValues.put("patientFileId", patientFileResource.getPatientFileId());
				patientFileResourceValues.put("fileName", patientFileResource.getFileName());
				patientFileResourceValues.put("isPdfFile", patientFileResource.getIsPdfFile());
				_database.save("PatientFilesResources", patientFileResourceValues, "identifier='" + patientFileResource.getIdentifier() + "'");
			}
		}
	}

	/**
	 * Removes the file row by date, then each resource's stored copy and row, and empties the
	 * in-memory resource list.
	 */
	private void deletePatientFile(ContainerPatientFile patientFile)
	{
		if(patientFile != null)
		{
			_database.remove("PatientFiles", "date=" + patientFile.getDate());
			
			deletePatientFileResources(patientFile);
			
			if(Globals.cloudPatientFilesURL() != null){
				Globals.cloudPatientFilesURL().toString().length();
			}
		}
	}
	
	private void deletePatientFileResources(ContainerPatientFile patientFile)
	{
		if(patientFile.getDocumentObjects() != null){
			for(ContainerPatientFileResource patientFileResource : patientFile.getDocumentObjects()){
				deletePatientFileResource(patientFileResource);
			}
			patientFile.getDocumentObjects().clear();
		}
	}

	private void deletePatientFileResource(ContainerPatientFileResource patientFileResource)
	{
		// The stored copy lives in the files directory under the identifier. Only a regular file
		// is deleted, but the row is removed either way.
		File resourceFile = new File(Globals.directoryFiles() + "/" + patientFileResource.getIdentifier());
		if(resourceFile.isFile()){
			resourceFile.delete();
		}
		_database.remove("PatientFilesResources", "identifier='" + patientFileResource.getIdentifier() + "'");
	}
	
	/**
	 * Disposing first means a re-push of the same list, as stackDidPopObject does for the new top,
	 * replaces its commands instead of leaving old ones attached.
	 */
	private void initializePatientFiles(ContainerPatientFiles patientFiles)
	{
		disposePatientFiles(patientFiles);
		
		loadPatientFiles(patientFiles);

		// Both commands carry the list as their object, so their checks and actions come back to
		// the ContainerPatientFiles branches below.
		patientFiles.setAddCommand(new RelayCommand(patientFiles, this));
		patientFiles.setSelectCommand(new RelayCommand(patientFiles, this));
	}
	
	private void disposePatientFiles(ContainerPatientFiles patientFiles)
	{
		if(patientFiles.getAddCommand() != null){
			patientFiles.getAddCommand().dispose();
		}
		if(patientFiles.getSelectCommand() != null){
			patientFiles.getSelectCommand().dispose();
		}
	}

	/**
	 * Uses the same dispose-then-create order. Because disposePatientFile removes the property
	 * listener, a repeat initialisation leaves a single registration.
	 */
	private void initializePatientFile(ContainerPatientFile patientFile)
	{
		disposePatientFile(patientFile);
		
		// For a saved file, this replaces in-memory values with the stored ones each time the file
		// becomes the top of the stack. A new file with no row keeps what was set on it.
		loadPatientFile(patientFile);

		patientFile.setSaveCommand(new RelayCommand(patientFile, this));
		patientFile.setCancelCommand(new RelayCommand(patientFile, this));
		patientFile.setDeleteCommand(new RelayCommand(patientFile, this));
		patientFile.setAddCommand(new RelayCommand(patientFile, this));
		
		// Name and fileName changes on the file reach propertyChange, which refreshes the save
		// command's can-execute.
		patientFile.addPropertyChangeListener(this);
	}
	
	private void disposePatientFile(ContainerPatientFile patientFile)
	{
		patientFile.removePropertyChangeListener(this);

		if(patientFile.getSaveCommand() != null){
			patientFile.getSaveCommand().dispose();
		}
		if(patientFile.getCancelCommand() != null){
			patientFile.getCancelCommand().dispose();
		}
		if(patientFile.getDeleteCommand() != null){
			patientFile.getDeleteCommand().dispose();
		}
		if(patientFile.getAddCommand() != null){
			patientFile.getAddCommand().dispose();
		}
	}
	
	/**
	 * Only the dialog command has a branch in relayCommandCanExecute, so the save and delete
	 * commands created here report false.
	 */
	private void initializePatientFileResource(ContainerPatientFileResource patientFileResource)
	{
		disposePatientFileResource(patientFileResource);
		
		patientFileResource.setSaveCommand(new RelayCommand(patientFileResource, this));
		patientFileResource.setDialogCommand(new RelayCommand(patientFileResource, this));
		patientFileResource.setDeleteCommand(new RelayCommand(patientFileResource, this));
		
		// propertyChange acts only on ContainerPatientFile sources, so events from a resource
		// arrive but change nothing.
		patientFileResource.addPropertyChangeListener(this);
	}
	
	private void disposePatientFileResource(ContainerPatientFileResource patientFileResource)
	{
		patientFileResource.removePropertyChangeListener(this);

		if(patientFileResource.getSaveCommand() != null){
			patientFileResource.getSaveCommand().dispose();
		}
		if(patientFileResource.getDialogCommand() != null){
			patientFileResource.getDialogCommand().dispose();
		}
		if(patientFileResource.getDeleteCommand() != null){
			patientFileResource.getDeleteCommand().dispose();
		}
	}
	
	/**
	 * Creates an unsaved resource pointing at the given path, keyed to the file's current date and
	 * marked as not a PDF. The PDF import flips that flag afterwards. Setting the list back makes
	 * a file that had no list hold the new one.
	 */
	private void addResourceToPatientFile(ContainerPatientFile patientFile, String fileName)
	{
		ContainerPatientFileResource patientFileResource = new ContainerPatientFileResource();
		initializePatientFileResource(patientFileResource);
		patientFileResource.setFileName(fileName);
		patientFileResource.setPatientFileId(patientFile.getDate());
		patientFileResource.setPatientFile(patientFile);
		patientFileResource.setIsPdfFile(false);
		ArrayList<ContainerPatientFileResource> patientFileResources;
		if(patientFile.getDocumentObjects() != null){
			patientFileResources = patientFile.getDocumentObjects();
		}
		else{
			patientFileResources = new ArrayList<ContainerPatientFileResource>();
		}
		patientFileResources.add(patientFileResource);
		patientFile.setDocumentObjects(patientFileResources);
	}
	
	// Copies the resource file into the app's files directory under a new GUID and returns that GUID
	private String copyResource(ContainerPatientFileResource patientFileResource)
	{
		// Returns a null identifier when the name is empty or does not denote a regular file.
		String identifier = null;
		if(patientFileResource.getFileName() == null || patientFileResource.getFileName().length() <= 0){
			return identifier;
		}
		File sourceFile = new File(patientFileResource.getFileName());
		if(!sourceFile.isFile()){
			return identifier;
		}
		
		identifier = createGUID();
		// The empty destination is created first. If that fails, null is returned and the resource
		// keeps no identifier.
		File destinationFile = new File(Globals.directoryFiles(), identifier);
		try {
			destinationFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		try {
			FileInputStream inputStream = new FileInputStream(sourceFile);
			FileOutputStream outputStream = new FileOutputStream(destinationFile);
			// Copies in 1024-byte chunks until read returns zero or less, i.e. end of stream.
			byte[] buffer = new byte[1024];
			int length;
	    		
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
	 
			inputStream.close();
			outputStream.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		return identifier;
	}
	
	/**
	 * Compares canonical paths so that ".." segments or symbolic links cannot make a path look
	 * outside the data directory. A path counts when it equals the directory or starts with the
	 * directory plus a separator, so "/data/app/x" matches "/data/app" but "/data/app2" does not.
	 * A null path counts as outside, and a path that cannot be resolved counts as inside.
	 */
	private boolean isInApplicationDataDirectory(String path)
	{
		if(path == null){
			return false;
		}
		try {
			String dataDirectory = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(dataDirectory) || filePath.startsWith(dataDirectory + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
	/**
	 * Builds a new, unsaved file named after the URI's last segment and keyed by the current Unix
	 * seconds. The final push runs stackDidPushObject, which re-initialises the file and finds no
	 * row for its new date.
	 */
	private void handlePdfImport(Uri data)
	{
		if(isInApplicationDataDirectory(data.getPath())){
			return;
		}
		ContainerPatientFile patientFile = new ContainerPatientFile();
		initializePatientFile(patientFile);
		patientFile.setName(data.getLastPathSegment());
		patientFile.setDate((int)(System.currentTimeMillis() / 1000L));
		String path = data.getPath();
		// A content URI's path is the provider's, not a file's: the PDF is read through the resolver
		// into a file in the cache, which savePatientFile then copies.
		if(data.getScheme().equals("content")){
			File cacheFile = new File(getContext().getCacheDir(), createGUID());
			try {
				InputStream inputStream = getContext().getContentResolver().openInputStream(data);
				FileOutputStream outputStream = new FileOutputStream(cacheFile);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
				inputStream.close();
				outputStream.close();
				// The path switches to the cache copy only after the whole stream is written. On
				// an IOException the URI's own path is kept.
				path = cacheFile.getPath();
			} catch(IOException e){
				e.printStackTrace();
			}
		}
		addResourceToPatientFile(patientFile, path);

		// addResourceToPatientFile appends, so the new resource is the last entry and gets the PDF
		// flag.
		patientFile.getDocumentObjects().get(patientFile.getDocumentObjects().size() - 1).setIsPdfFile(true);

		_model.getOpenedContainers().push(patientFile);
	}
	
	/**
	 * Checks the launching intent's data URI. A file URI is named by its last path segment, and a
	 * content URI by the resolver's display-name column. Only a name whose part from the last dot
	 * is exactly ".pdf" leads to import: "scan.v2.pdf" imports, "scan.PDF" and "scan" do not.
	 */
	@Override
	public void applicationDidStart()
	{
		super.applicationDidStart();

		Uri data = MainActivity.getSharedActivity().getIntent().getData();
		if(data != null){
			String path = null;

			String scheme = data.getScheme(); 
			if (scheme.equals("file")) { 
				List<String> segments = data.getPathSegments();
				if(segments.size() > 0){
					path = segments.get(segments.size() - 1);
				}
			} 
			else if (scheme.equals("content")) { 
				String[] projection = { "_display_name" };
				Cursor cursor = getContext().getContentResolver().query(data, projection, null, null, null);
				// No cursor or no row gives no name.
				int columnIndex = cursor != null && cursor.moveToFirst() ? cursor.getColumnIndex(projection[0]) : -1;
				if(columnIndex >= 0){
					path = cursor.getString(columnIndex);
				}
				if(cursor != null){
					cursor.close();
				}
			}

			if(path != null){
				int lastDotPosition = path.lastIndexOf(".");
				if(lastDotPosition != -1){
					if(path.substring(lastDotPosition).equals(".pdf")){
						// Import the pdf.
						handlePdfImport(data);
					}
				}
			}
		}
	}
	
	/**
	 * Save needs both a non-empty name and at least one resource, while delete needs either. The
	 * file's add command needs a parameter naming an existing regular file. The list's add and
	 * select, cancel, and the resource dialog command are always allowed, and anything else is
	 * refused.
	 */
	@Override
	public boolean relayCommandCanExecute(RelayCommand relayCommand, Object parameter) 
	{
		if(relayCommand.getObject() instanceof ContainerPatientFiles){
			ContainerPatientFiles patientFiles = (ContainerPatientFiles)relayCommand.getObject();
			if(relayCommand == patientFiles.getAddCommand() || relayCommand == patientFiles.getSelectCommand()){
				return true;
			}
		}
		else if(relayCommand.getObject() instanceof ContainerPatientFile){
			ContainerPatientFile patientFile = (ContainerPatientFile)relayCommand.getObject();
			if(relayCommand == patientFile.getSaveCommand()){
				return ((patientFile.getName() != null && patientFile.getName().length() > 0) && 
						(patientFile.getDocumentObjects() != null && patientFile.getDocumentObjects().size() > 0));
			}
			else if(relayCommand == patientFile.getDeleteCommand())
			{
				return ((patientFile.getName() != null && patientFile.getName().length() > 0) || 
						(patientFile.getDocumentObjects() != null && patientFile.getDocumentObjects().size() > 0));
			}
			else if(relayCommand == patientFile.getCancelCommand()){
				return true;
			}
			else if(relayCommand == patientFile.getAddCommand()){
				String fileName = (String)parameter;
				if(fileName != null && fileName.length() > 0){
					File addFile = new File(fileName);
					return addFile.isFile();
				}
			}
		}
		else if(relayCommand.getObject() instanceof ContainerPatientFileResource){
			ContainerPatientFileResource patientFileResource = (ContainerPatientFileResource)relayCommand.getObject();
			if(relayCommand == patientFileResource.getDialogCommand()){
				return true;
			}
		}
		return false;
	}

	/**
	 * List add pushes a new file keyed by the current seconds, and select pushes the given file
	 * when its name is non-empty. On a file, save persists and shows an auto-hiding info image,
	 * delete removes and closes, cancel closes without saving, and add attaches the given path. A
	 * resource's dialog command opens a deletable image dialog for it.
	 */
	@Override
	public void relayCommandExecute(RelayCommand relayCommand, Object parameter) 
	{
		if(relayCommand.getObject() instanceof ContainerPatientFiles){
			ContainerPatientFiles patientFiles = (ContainerPatientFiles)relayCommand.getObject();
			ContainerPatientFile patientFile = null;
			if(relayCommand == patientFiles.getAddCommand()){
				ContainerPatientFile newPatientFile = new ContainerPatientFile();
				newPatientFile.setDate((int)(new Date().getTime() / 1000));
				_model.getOpenedContainers().push(newPatientFile);
			}
			else{
				if(relayCommand == patientFiles.getSelectCommand()){
					patientFile = (ContainerPatientFile)parameter;
				}
				if(patientFile.getName().length() > 0){
					_model.getOpenedContainers().push(patientFile);
				}
			}
		}
		else if(relayCommand.getObject() instanceof ContainerPatientFile){
			ContainerPatientFile patientFile = (ContainerPatientFile)relayCommand.getObject();
			if(relayCommand == patientFile.getSaveCommand()){
				savePatientFile(patientFile);
				
				DialogImage infoDialog = new DialogImage();
				infoDialog.setImageRes(R.drawable.infosave);
				infoDialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
				_model.setVisibleDialog(infoDialog);
			}
			else if(relayCommand == patientFile.getDeleteCommand()){
				deletePatientFile(patientFile);
				// The pop disposes the file's commands and re-initialises the container now on
				// top; a list there reloads from the database without the deleted file.
				_model.getOpenedContainers().pop();
			}
			else if(relayCommand == patientFile.getCancelCommand()){
				_model.getOpenedContainers().pop();
			}
			else if(relayCommand == patientFile.getAddCommand()){
				String fileName = (String)parameter;
				addResourceToPatientFile(patientFile, fileName);
			}
		}
		else if(relayCommand.getObject() instanceof ContainerPatientFileResource){
			ContainerPatientFileResource patientFileResource = (ContainerPatientFileResource)relayCommand.getObject();
			if(relayCommand == patientFileResource.getDialogCommand()){
				String fileName = (String)parameter;

				DialogImage infoDialog = new DialogImage();
				infoDialog.setImagePath(fileName);
				infoDialog.setIsDeletable(true);
				// The resource set as context is how dialogDidUpdateProperty later finds what to
				// delete.
				infoDialog.setContext(patientFileResource);
				infoDialog.setListener(this);
				_model.setVisibleDialog(infoDialog);
			}
		}
	}

	/**
	 * Acts only when the state property becomes Deleted on a dialog that has a context, which here
	 * is always a ContainerPatientFileResource.
	 */
	@Override
	public void dialogDidUpdateProperty(DialogBase dialog, String propertyName) 
	{
		if(propertyName.equals("state"))
		{
			if(dialog.getState() == DialogBase.States.Deleted && dialog.getContext() != null){
				ContainerPatientFileResource patientFileResource = ((ContainerPatientFileResource)dialog.getContext());
				deletePatientFileResource(patientFileResource);
				// A file not saved yet has no row to reload, so the resource also leaves its list.
				patientFileResource.getPatientFile().getDocumentObjects().remove(patientFileResource);
				// Popping and pushing the same file disposes and rebuilds its commands and
				// listener and refreshes the container underneath.
				_model.getOpenedContainers().pop();
				_model.getOpenedContainers().push(patientFileResource.getPatientFile());				
			}
		}
	}
	
	/**
	 * Pushing a list or a single file initialises it; other container types are left to other
	 * handlers.
	 */
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		if(object instanceof ContainerPatientFiles){
			initializePatientFiles((ContainerPatientFiles)object);
		}
		else if(object instanceof ContainerPatientFile){
			initializePatientFile((ContainerPatientFile)object);
		}
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		if(object instanceof ContainerPatientFiles){
			disposePatientFiles((ContainerPatientFiles)object);
		}
		else if(object instanceof ContainerPatientFile){
			disposePatientFile((ContainerPatientFile)object);
		}
		// The new top goes through the push handler again, so a list shown again after a file
		// closes reloads its rows and gets fresh commands.
		stackDidPushObject(stack, _model.getOpenedContainers().peek());
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getSource() instanceof ContainerPatientFile){
		    final ContainerPatientFile patientFile = (ContainerPatientFile)event.getSource();
	
		    // A name or fileName change can flip the save condition, so the save command
		    // re-reports whether it can execute.
		    if(event.getPropertyName().equals("name") || event.getPropertyName().equals("fileName"))
		    {
		    	((RelayCommand)patientFile.getSaveCommand()).triggerCanExecuteChanged();
		    }
		}
	}

}
