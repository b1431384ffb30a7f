/*
 * Loads, saves and backs up the app settings and the database tables, and restores a backup
 * archive that the app was opened with. The constructor attaches the select, save and backup
 * commands and the four sub-settings containers to the shared settings container, listens to the
 * opened-container stack, and reads the stored settings into the model. The save and backup
 * commands arrive through relayCommandExecute. Save writes three keys to the Settings table.
 * Backup writes each non-empty table to a file of delimited FTMessage strings, zips the files and
 * offers the archive to a send chooser. On start, a .ced archive whose name parses as a backup
 * name opens a confirmation dialog, and handleBackupImport then replaces the database contents
 * while keeping the current app code.
 */
package com.alsator.p537.controller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.model.Database;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.valueObjects.ContainerSettingsBackground;
import com.alsator.p537.valueObjects.ContainerSettingsBackup;
import com.alsator.p537.valueObjects.ContainerSettingsPassword;
import com.alsator.p537.valueObjects.ContainerSettingsQuickInput;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;

import ftcore.FTMessage;
import ftcore.FTMessageConverter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SettingsHandler extends BaseHandler implements ObservableStack.IObservableStackListener<ContainerBase>, RelayCommand.IRelayCommandListener
{
	/**
	 * The quoted literals make this pattern serve both as the archive name written on export and
	 * as the pattern an incoming name must parse with on start, giving names of the form Backup_,
	 * eight digits, an underscore, four digits and .ced.
	 */
	private final String BackupFileBackupDateFormat = "'Backup_'yyyyMMdd'_'HHmm'.ced'";
	/**
	 * Written after every message in an exported table file and searched for on import to split
	 * the byte stream, so export and import must use the same five bytes; a message whose bytes
	 * contained this sequence would be split in two on import.
	 */
	private final byte[] _backupMessageDelimiter = {10,11,12,11,10};

	/**
	 * The save and backup commands both get this handler as listener and the settings container as
	 * object, which is why relayCommandExecute tells them apart by identity. Each sub-settings
	 * container receives a back-reference to the settings container before it is attached, and
	 * stored values are loaded last.
	 */
	public SettingsHandler()
	{
		super();
		
		_model.getSettingsContainer().setSelectCommand(new ContainerSelectCommand());
		_model.getSettingsContainer().setSaveCommand(new RelayCommand(_model.getSettingsContainer(), this));
		_model.getSettingsContainer().setBackupCommand(new RelayCommand(_model.getSettingsContainer(), this));
		
		ContainerBase backgroundSettings = new ContainerSettingsBackground();
		((ContainerSettingsBackground)backgroundSettings).setSettings(_model.getSettingsContainer());
		_model.getSettingsContainer().setBackgroundSettings(backgroundSettings);

		ContainerBase backupSettings = new ContainerSettingsBackup();
		((ContainerSettingsBackup)backupSettings).setSettings(_model.getSettingsContainer());
		_model.getSettingsContainer().setBackupSettings(backupSettings);

		ContainerBase quickInputSettings = new ContainerSettingsQuickInput();
		((ContainerSettingsQuickInput)quickInputSettings).setSettings(_model.getSettingsContainer());
		_model.getSettingsContainer().setQuickInputSettings(quickInputSettings);
		
		ContainerBase passwordSettings = new ContainerSettingsPassword();
		((ContainerSettingsPassword)passwordSettings).setSettings(_model.getSettingsContainer());
		_model.getSettingsContainer().setPasswordSettings(passwordSettings);

		_model.getOpenedContainers().addListener(this);
		loadSettings();
	}
	/**
	 * Detaches from the opened-container stack and disposes the three commands created in the
	 * constructor before the base class cleans up.
	 */
	@SuppressWarnings("rawtypes")
	public void dispose()
	{
		this._model.getOpenedContainers().removeListener(this);
		this._model.getSettingsContainer().getSelectCommand().dispose();
		this._model.getSettingsContainer().getSaveCommand().dispose();
		this._model.getSettingsContainer().getBackupCommand().dispose();
		super.dispose();
	}
	/**
	 * A missing background falls back to the first one; the other keys overwrite the in-memory
	 * settings only when stored with a non-empty value. Integer.valueOf
	 * throws NumberFormatException on a non-numeric value.
	 */
	private void loadSettings()
	{
		String value;
		value = getSettingFromDataBase("backgroundImageNumber");
		if (value == null)
			_model.getSettingsContainer().setBackgroundImageNumber(0);
		else 
			_model.getSettingsContainer().setBackgroundImageNumber(Integer.valueOf(value));

		value = getSettingFromDataBase("appCode");
		if (value != null)
			_model.getSettingsContainer().setAppCode(Integer.valueOf(value));

		value = getSettingFromDataBase("quickInputOptions");
		if (value != null)
			_model.getSettingsContainer().setQuickInputOptions(Integer.valueOf(value));
	}
	/**
	 * Writes all three keys inside one transaction, and saveSettingToDataBase deletes and
	 * reinserts each one. Integer.toString never yields an empty string, so every key is always
	 * stored; for example, an app code of 0 is stored as "0".
	 */
	private void saveSettings()
	{
		_database.beginTransaction();
		saveSettingToDataBase("backgroundImageNumber",Integer.toString(_model.getSettingsContainer().getBackgroundImageNumber()));
		saveSettingToDataBase("quickInputOptions",Integer.toString(_model.getSettingsContainer().getQuickInputOptions()));
		saveSettingToDataBase("appCode",Integer.toString(_model.getSettingsContainer().getAppCode()));
		_database.endTransaction();
	}
	/**
	 * Builds the filter by placing name between single quotes and reads only the first matching
	 * row. Returns null when there is no row, when value is null or when it is empty, so callers
	 * treat these three cases alike.
	 */
	private String getSettingFromDataBase(String name)
	{
		ArrayList<ContentValues> rows = _database.select("Settings", "name='" + name + "'");
		
		if (rows.size() > 0)
		{
			String value = rows.get(0).getAsString("value");
			if (value != null && value.length() > 0)
				return value;			
		}
			
		return null;
	}
	/**
	 * Delete-then-insert leaves at most one row for the name after the call. A null or empty value
	 * removes the setting instead of storing an empty string.
	 */
	protected void saveSettingToDataBase(String name, String value)
	{
		_database.remove("Settings","name='" + name + "'");

		if (value != null && value.length() > 0)
		{
			ContentValues row = new ContentValues();
			row.put("name", name);
			row.put("value", value);
			_database.save("Settings", row);
		}
	}
	/**
	 * Each non-empty table goes to its own randomly named file in a backup folder under the
	 * external cache directory. An IOException while writing one table is caught, and export goes
	 * on with the next table.
	 */
	private void handleBackupExport()
	{
		File cacheDir = this.getContext().getExternalCacheDir();
		File backupFolder = new File(cacheDir, "backup");
		backupFolder.mkdirs();

		FTMessageConverter converter = new FTMessageConverter();
		converter.setEncryptionKey(Globals.backupAESKey());
		
		String[] tableNames = _database.getTableNames();
		
		for(String tableName: tableNames)
		{
			ArrayList<ContentValues> rows = _database.select(tableName);
			
			if (rows.size() == 0)
				continue;
			
			UUID uuid = UUID.randomUUID();
			File backupFile = new File(backupFolder,uuid.toString());

			try (OutputStream fs = new FileOutputStream(backupFile))
			{
				for(int i=0;i<rows.size();i++)
				{
					ContentValues row =rows.get(i);
					FTMessage message = new FTMessage();
					// Only the first row names the table. Later rows leave the identifier null, so
					// the import keeps using the table name taken from the first message of the
					// file.
					message.setClassIdentifier(i == 0 ? tableName : null);
					for(String key: row.keySet())
					{
						message.setProperty(key, row.get(key));
					}

					String messageString = converter.convertMessageToString(message);
					// Each message is encoded as UTF-8 and followed by the delimiter, so a file
					// reads message, delimiter, message, delimiter, and so on.
					byte[] messageBytes = messageString.getBytes("UTF-8");
					fs.write(messageBytes);
					fs.write(_backupMessageDelimiter);
				}
				fs.flush();
			}
			catch (IOException ignored)
			{ }
		}
		
		// The same Locale.GERMANY is used when the name is parsed on start, so both sides read the
		// digits alike.
		SimpleDateFormat dateFormat = new SimpleDateFormat(BackupFileBackupDateFormat, Locale.GERMANY);
		File backupArchive = new File(cacheDir, dateFormat.format(new Date()));

		boolean compressed = zipCompress(backupFolder, backupArchive);
		
		// The temporary table files and the folder are deleted whether or not compression
		// succeeded, so the folder is empty before the next export or import. The archive itself
		// stays in the cache directory so it can be attached.
		String[] fileNames = backupFolder.list();
		for(String fileName: fileNames)
		{
			File file = new File(backupFolder, fileName);
			file.delete();
		}
		backupFolder.delete();
		if (!compressed)
			return;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, this.getContext().getResources().getString(R.string.SettingsBackupMailSubject));
		// The archive is attached by file URI, and the chooser lets the user pick the app that
		// sends it.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(backupArchive));
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(this.getContext().getResources().getString(R.string.SettingsBackupMailText)));
		
		getContext().startActivity(Intent.createChooser(intent, "Sending email..."));
	}
	/**
	 * The app code is read before the database is reset and written back afterwards, so a restore
	 * keeps the code that unlocks the app. All rows are saved in one transaction, and a file that
	 * fails to open or parse is skipped by the catch.
	 */
	private void handleBackupImport(final Uri uri)
	{
		File cacheDir = this.getContext().getExternalCacheDir();
		File backupFolder = new File(cacheDir, "backup");
		backupFolder.mkdirs();

		// An archive that cannot be read leaves the database as it is; what was extracted of it is
		// removed, so no later export or import picks it up.
		if (!zipUncompress(uri, backupFolder))
		{
			for (String fileName : backupFolder.list())
				new File(backupFolder, fileName).delete();
			return;
		}
		
		int privateAppCode = _model.getSettingsContainer().getAppCode();

		_database.reset();
		
		FTMessageConverter converter = new FTMessageConverter();
		converter.setEncryptionKey(Globals.backupAESKey());

		// Bytes of the current file pile up here across reads, because a message or its delimiter
		// can straddle two 256-byte reads. Only bytes followed by a delimiter are split off, and
		// anything after the last delimiter is never imported.
		ArrayList<Byte> currentMessagesData = new ArrayList<Byte>();
		byte[] buffer = new byte[256];

		String[] fileNames = backupFolder.list();

		_database.beginTransaction();
		for (String fileName : fileNames)
		{
			File backupFile = new File(backupFolder, fileName);
			try (FileInputStream fs = new FileInputStream(backupFile))
			{
				// Reset for every file, so the first message in each file must name its table, and
				// bytes a failed file left unsplit do not run into the next file's first message.
				String currentTableName = null;
				currentMessagesData.clear();
				while (true)
				{
					int bytesRead = fs.read(buffer);
					if (bytesRead <= 0)
						break;

					for(int i=0;i<bytesRead;i++)
						currentMessagesData.add(Byte.valueOf(buffer[i]));
					
					ArrayList<ArrayList<Byte>> extractedMessageDatas = extractMessageDatasFromData(currentMessagesData);
					if (extractedMessageDatas.size() > 0)
					{
						for(ArrayList<Byte> extractedMessageData: extractedMessageDatas)
						{
							Map<String, Object> message = null;
							
							byte[] byteArray = new byte[extractedMessageData.size()];
							for(int i=0;i<byteArray.length;i++)
								byteArray[i] = extractedMessageData.get(i).byteValue();

							String messageString = new String(byteArray);
							// The converter may return either an FTMessage or a plain Map. Only an
							// FTMessage can switch the target table, and an identifier equal to
							// FTMessage is ignored, so the previous table stays in use.
							Object messageConversion = converter.convertStringToMessage(messageString, Object.class);
							if (messageConversion instanceof FTMessage)
							{
								FTMessage ftMessage = (FTMessage)messageConversion;
								if (ftMessage.getClassIdentifier() != null && !ftMessage.getClassIdentifier().equals("FTMessage"))
								{
									currentTableName = ftMessage.getClassIdentifier();
								}	
								message = ftMessage.getProperties();	
							}
							else if (messageConversion instanceof Map)
							{
								message = (Map<String, Object>)messageConversion;	
							}
							
							if (message != null)
							{
								// Only columns that the current table defines are copied into the
								// row, so message properties unknown to the schema are dropped.
								String[] columnNames = _database.getColumnNames(currentTableName);
								ContentValues row = new ContentValues();
								for(String columnName: columnNames)
								{
									if (message.containsKey(columnName))
										Database.putObject(row, columnName, message.get(columnName));
								}
								_database.save(currentTableName, row);
							}
						}
					}
				}
			}
			catch (Exception e)
			{ }
		}
		_database.endTransaction();
		
		fileNames = backupFolder.list();
		for(String fileName: fileNames)
		{
			File file = new File(backupFolder, fileName);
			file.delete();
		}
		backupFolder.delete();

		// saveSettings writes the in-memory background, quick input and app code values, so these
		// three keys replace whatever the backup held for them.
		_model.getSettingsContainer().setAppCode(privateAppCode);
		this.saveSettings();
		
		// Pops down to the bottom container, which closes any open settings sub-page. Each pop
		// notifies stackDidPopObject, which reloads settings again when it pops a quick input or
		// background page.
		while (_model.getOpenedContainers().size() > 1)
			_model.getOpenedContainers().pop();
		
		this.loadSettings();

		new AlertDialog.Builder(this.getContext())
			.setIcon(R.mipmap.ic_launcher)
			.setTitle(this.getContext().getResources().getString(R.string.SettingsBackupCompleteTitle))
			.setMessage(this.getContext().getResources().getString(R.string.SettingsBackupCompleteText))
			.setNegativeButton(this.getContext().getResources().getString(R.string.SettingsBackupCompleteDismiss), null)
			.show();
	}
	/**
	 * Scans data for the delimiter. At each match, the bytes before it are moved into a new
	 * message, they and the delimiter are removed from the front of data, and the scan resumes on
	 * the shortened list. Bytes after the last delimiter stay in data for the next read. Example:
	 * A B, delimiter, C yields the message [A, B] and leaves [C].
	 */
	private ArrayList<ArrayList<Byte>> extractMessageDatasFromData(ArrayList<Byte> data)
	{
		ArrayList<ArrayList<Byte>> bufferList = new ArrayList<ArrayList<Byte>>();
		
		// The bound i <= size - 5 keeps i + j inside the list. With fewer than five bytes the loop
		// does not run and nothing is returned.
		for(int i=0;i<=data.size() - _backupMessageDelimiter.length;i++)
		{
			boolean delimiterFound = true;

			for (int j = 0; j < _backupMessageDelimiter.length; j++)
			{
				if (data.get(i + j).byteValue() != _backupMessageDelimiter[j])
				{
					delimiterFound = false;
					break;
				}
			}

			if (delimiterFound)
			{
				ArrayList<Byte> messageData = new ArrayList<Byte>();
				for (int j = 0; j < i; j++)
				{
					// Always takes and removes index 0, so after i steps the message bytes are
					// gone and the delimiter sits at the front of data.
					messageData.add(Byte.valueOf(data.get(0)));
					data.remove(0);
				}
				bufferList.add(messageData);

				for (int j = 0; j < _backupMessageDelimiter.length; j++)
				{
					data.remove(0);
				}
				i = 0;
			}				
		}
		
		return bufferList;
	}
	/**
	 * Stores each file of source as a top-level entry of target, named after the file. Returns
	 * false if an IOException occurs.
	 */
	private boolean zipCompress(File source, File target)
	{
		String[] fileNames = source.list();

		byte[] buffer = new byte[1024];

		ZipOutputStream zos = null;
		try
		{
			zos = new ZipOutputStream(new FileOutputStream(target));
			FileInputStream inputStream = null;
			for (String fileName : fileNames)
			{
				ZipEntry entry = new ZipEntry(fileName);
				// putNextEntry closes any active entry, so each file starts its own entry.
				zos.putNextEntry(entry);
				try
				{
					inputStream = new FileInputStream(new File(source, fileName));
					int read;
					while ((read = inputStream.read(buffer)) > 0)
					{
						zos.write(buffer, 0, read);
					}
				} 
				finally
				{
					inputStream.close();
				}
			}

			zos.closeEntry();
			System.out.println("Folder successfully compressed");

			return true;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		} 
		finally
		{
			try
			{
				if (zos != null)
					zos.close();
				}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}
	/**
	 * Copies every entry of the archive behind the content URI into targetFolder and creates
	 * folders for directory entries. Returns false on any IOException, and the caller then deletes
	 * what was written.
	 */
	private boolean zipUncompress(Uri zipFile, File targetFolder)
	{
		int bufferSize = 1024;

		try
		{
			byte[] data = new byte[bufferSize];
			
			InputStream inputStream = this.getContext().getContentResolver().openInputStream(zipFile);
			try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream)))
			{
				ZipEntry entry;
				while ((entry = zipInputStream.getNextEntry()) != null)
				{
					String fileName = entry.getName();

					// skip entries that would end up outside the target folder
					if (!new File(targetFolder, fileName).getCanonicalPath().startsWith(targetFolder.getCanonicalPath() + File.separator))
					{
						zipInputStream.closeEntry();
						continue;
					}

					if (entry.isDirectory())
					{
						File directory = new File(targetFolder, fileName);
						directory.mkdirs();
						continue;
					}

					try (FileOutputStream out = new FileOutputStream(new File(targetFolder, fileName)))
					{
						int count;
						// Read returns -1 at the end of the current entry, not at the end of the
						// archive.
						while ((count = zipInputStream.read(data)) != -1)
							out.write(data, 0, count);
					}
					zipInputStream.closeEntry();
				}
			}

			return true;

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return false;
	}
	/**
	 * Inspects the data URI of the launching intent and offers an import only for a .ced name that
	 * parses with the backup pattern. The confirm button runs handleBackupImport on the original
	 * URI.
	 */
	public void applicationDidStart()
	{
		super.applicationDidStart();

		Uri url = MainActivity.getSharedActivity().getIntent().getData();
		if (url != null)
		{
			String scheme = url.getScheme();
			String fileName = null;
			if (scheme.equals("file"))
			{
				List<String> pathComponents = url.getPathSegments();
				if (pathComponents.size() > 0)
					fileName = pathComponents.get(pathComponents.size() - 1);
			}
			else if (scheme.equals("content"))
			{
				// For content URIs the display name column is queried. When the resolver returns
				// no cursor, the last part of the URI string after a slash is used instead.
				Cursor cursor = this.getContext().getContentResolver().query(url, new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);
				if (cursor != null)
				{
					// An empty result gives no name.
					int nameIndex = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME) : -1;
					if (nameIndex >= 0)
						fileName = cursor.getString(nameIndex);
					cursor.close();
				}
				else
				{
					int cut = url.toString().lastIndexOf("/");
					if (cut == -1)
						return;
					
					fileName = url.toString().substring(cut + 1);
				}
			}

			if (fileName != null)
			{
				int cut = fileName.lastIndexOf(".");
				if (cut != -1)
				{
					String extension = fileName.substring(cut);
					
					if (extension.equals(".ced"))
					{
						// Cuts the name at the first hyphen and re-adds the extension, so
						// Backup_<date>_<time>-2.ced is parsed as Backup_<date>_<time>.ced.
						int indexSeparatorLocation = fileName.indexOf("-");
						if (indexSeparatorLocation >= 0)
						{
							fileName = fileName.substring(0, indexSeparatorLocation);
							fileName = fileName + extension;
						}
						
						SimpleDateFormat backupDateFormat = new SimpleDateFormat(BackupFileBackupDateFormat, Locale.GERMANY);
						Date date;
						try
						{
							date = backupDateFormat.parse(fileName);
						}
						catch (Exception e)
						{
							// A name that does not parse as a backup name shows no dialog.
							return;
						}

						final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
						final SettingsHandler handler = this;
						
						new AlertDialog.Builder(this.getContext())
							.setIcon(R.mipmap.ic_launcher)
							.setTitle(this.getContext().getResources().getString(R.string.SettingsBackupConfirmTitle))
							.setMessage(String.format(this.getContext().getResources().getString(R.string.SettingsBackupConfirmText),displayDateFormat.format(date)))
							.setPositiveButton(this.getContext().getResources().getString(R.string.SettingsBackupConfirmYes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which)
								{
									handler.handleBackupImport(url);
								}
							})
							.setNegativeButton(this.getContext().getResources().getString(R.string.SettingsBackupConfirmNo), null)
							.show();
					}
				}
			}
		}
	}
	/**
	 * Popping a quick input or background page reloads settings from the Settings table, so stored
	 * values replace edits that were not saved.
	 */
	public void stackDidPopObject(ObservableStack<ContainerBase> observableStack,ContainerBase object)
	{
		super.stackDidPopObject(observableStack, object);
		if (object instanceof ContainerSettingsQuickInput || object instanceof ContainerSettingsBackground)
			loadSettings();
	}
	/**
	 * Only commands bound to the model's settings container can run; the constructor binds both
	 * save and backup to it.
	 */
	public boolean relayCommandCanExecute(RelayCommand sender, Object parameter)
	{
		return sender.getObject() == _model.getSettingsContainer();
	}
	public void relayCommandExecute(RelayCommand sender, Object parameter)
	{
		if (sender.getObject() instanceof ContainerSettings)
		{
			ContainerSettings settingsContainer = (ContainerSettings)sender.getObject();
			
			// After a save, the timed info image appears only when the top page is the quick input
			// page.
			if (sender == settingsContainer.getSaveCommand())
			{
				this.saveSettings();
				
				if (_model.getOpenedContainers().peek() instanceof ContainerSettingsQuickInput)
				{
					DialogImage dialog = new DialogImage();
					dialog.setImageRes(R.drawable.infosave);
					dialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
					_model.setVisibleDialog(dialog);
				}
			}
			else if (sender == settingsContainer.getBackupCommand())
				this.handleBackupExport();
		}
	}
}
