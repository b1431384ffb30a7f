package com.alsator.p537.controller;

import android.content.ContentValues;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerNote;
import com.alsator.p537.valueObjects.ContainerNotes;
import com.alsator.p537.valueObjects.ContainerNotesCategories;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Диспетчер данных вкладки «Заметки».
 */
public class NotesHandler extends BaseHandler
{
	// ПОЛЯ
	/** Наименование таблицы данных для хранения заметок. */
	private final static String TableNameNotes = "Note";

	// переопределенные события
	/**
	 * Обрабатывает событие изменения состава коллекции.
	 * @param stack Интерфейс доступа к объекту.
	 * @param container Контейнер.
	 */
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase container)
	{
		if (container instanceof ContainerNotesCategories)
			initializeCategories((ContainerNotesCategories) container);
		else if (container instanceof ContainerNotes)
			initializeNotes((ContainerNotes) container);
		else if (container instanceof ContainerNote)
			initializeNote((ContainerNote) container);
	}

	/**
	 * Обрабатывает событие изменения состава коллекции.
	 * @param stack Интерфейс доступа к объекту.
	 * @param container Контейнер.
	 */
	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase container)
	{
		// распорядительные команды
		if (container instanceof ContainerNotesCategories)
			disposeCategories((ContainerNotesCategories) container);
		else if (container instanceof ContainerNotes)
			disposeNotes((ContainerNotes) container);
		else if (container instanceof ContainerNote)
			disposeNote((ContainerNote) container);

		// обновление данных
		stackDidPushObject(stack, _model.getOpenedContainers().peek());
	}

	/**
	 * Обрабатывает событие изменения значения свойства связанного объекта.
	 * @param e Аргументы события.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		if (e.getSource() instanceof ContainerNote)
		{
			ContainerNote item = (ContainerNote) e.getSource();
			// Save depends on the name and the category and delete depends on savedOn, so each
			// property change re-evaluates only the command it affects.
			if (e.getPropertyName().equals("name") || e.getPropertyName().equals("categoryId"))
				((RelayCommand) item.getSaveCommand()).triggerCanExecuteChanged();
			else if (e.getPropertyName().equals("savedOn"))
				((RelayCommand) item.getDeleteCommand()).triggerCanExecuteChanged();
		}
	}

	/**
	 * Инициализирует диспетчер данных.
	 */
	public NotesHandler()
	{
		// подписка на события
		_model.getOpenedContainers().addListener(this);
	}

	/**
	 * Очистка ресурсов диспетчера данных.
	 */
	@Override
	public void dispose()
	{
		// Unsubscribe before base cleanup so stack events no longer reach this handler.
		_model.getOpenedContainers().removeListener(this);
		super.dispose();
	}

	// ОБРАБОТАКА ДАННЫХ
	/**
	 * Загружает список категорий.
	 * @param container Контейнер для внесения изменений.
	 */
	private void loadCategories(ContainerNotesCategories container)
	{
		ArrayList<ContainerNotes> items = new ArrayList<>();

		// категория 0 объединяет все заметки
		ContainerNotes all = new ContainerNotes(ContainerNotesCategories.CategoryIdAll);
		items.add(all);
		items.add(new ContainerNotes(ContainerNotesCategories.CategoryIdGeneral));
		items.add(new ContainerNotes(ContainerNotesCategories.CategoryIdDoctor));
		items.add(new ContainerNotes(ContainerNotesCategories.CategoryIdDrugs));
		items.add(new ContainerNotes(ContainerNotesCategories.CategoryIdSymptoms));
		items.add(new ContainerNotes(ContainerNotesCategories.CategoryIdFood));

		for (ContainerNotes item : items)
		{
			String name = String.format(Locale.US, "NotesCategory%d", item.getCategoryId());
			// The string resource name is built from the category id, e.g. category 3 looks up
			// "NotesCategory3". If no such resource exists, getIdentifier returns 0 and getString
			// then throws.
			name = getContext().getString(getContext().getResources().getIdentifier(name, "string", getContext().getPackageName()));
			item.setName(name);

			if (item.getCategoryId() != ContainerNotesCategories.CategoryIdAll)
			{
				// Counts rows whose categoryId equals this category.
				item.setItemsCount(_database.rowCount(TableNameNotes, "categoryId=" + item.getCategoryId()));
				// Category 0 has no rows of its own. Its count is the sum of the others, e.g.
				// 2+0+5+1+3 gives 11. It is skipped above so it does not add itself.
				all.setItemsCount(all.getItemsCount() + item.getItemsCount());
			}
		}

		container.setCategories(items.toArray(new ContainerNotes[0]));
	}

	/**
	 * Загружает заметки заданной категории.
	 * @param container Контейнер для внесения изменений.
	 */
	private void loadNotes(ContainerNotes container)
	{
		// A null filter selects every row, so category 0 lists all notes.
		String where = container.getCategoryId() == ContainerNotesCategories.CategoryIdAll ? null : "categoryId=" + container.getCategoryId();
		ArrayList<ContentValues> items = _database.select(TableNameNotes, where, new String[] {"date", "name", "text"});

		// обновление коллекции дочерних контейнеров
		ArrayList<ContainerNote> notes = new ArrayList<>();
		for (ContentValues item : items)
		{
			ContainerNote note = new ContainerNote();
			note.setDate(item.getAsInteger("date"));
			note.setName(item.getAsString("name"));
			note.setText(item.getAsString("text"));
			notes.add(note);
		}

		// обновление коллекции
		container.getItems().replace(notes);
	}

	/**
	 * Загружает данные заметки.
	 * @param container Контейнер для внесения изменений.
	 */
	private void loadNote(ContainerNote container)
	{
		// чтение данных заметки из базы
		ArrayList<ContentValues> items = _database.select(TableNameNotes, "date=" + container.getDate());

		// обновление данных
		if (items.size() > 0)
		{
			// Only the first row matching the date is read. With no row, the container keeps the
			// values it was created with.
			ContentValues item = items.get(0);
			container.setName(item.getAsString("name"));
			container.setText(item.getAsString("text"));
			container.setSavedOn(item.getAsInteger("savedOn"));
			container.setCategoryId(item.getAsInteger("categoryId"));
		}
	}

	/**
	 * Сохраняет данные заметки.
	 * @param container Изменяемый контейнер.
	 */
	private void saveNote(ContainerNote container)
	{
		// дата сохранения
		container.setSavedOn((int) (new Date().getTime() / 1000));

		// подготовка данных для сохранения
		ContentValues item = new ContentValues();
		// The creation time in "date" is the row key for load, save and delete, so it must not
		// change after the note is created.
		item.put("date", container.getDate());
		item.put("savedOn", container.getSavedOn());
		item.put("categoryId", container.getCategoryId());
		item.put("name", container.getName());
		// Null text is stored as an empty string.
		item.put("text", container.getText() != null ? container.getText() : "");

		// сохранение в базе
		_database.save(TableNameNotes, item, "date=" + container.getDate());
	}

	/**
	 * Удаляет данные заметки.
	 * @param container Изменяемый контейнер.
	 */
	private void deleteNote(ContainerNote container)
	{
		_database.remove(TableNameNotes, "date=" + container.getDate());
	}

	// viewModel
	/**
	 * Инициализация распоряжений контейнера категорий заметок.
	 * @param container Изменяемый контейнер.
	 */
	private void initializeCategories(ContainerNotesCategories container)
	{
		// The container is initialized again each time it returns to the top of the stack after a
		// pop. Old commands are disposed first, and reloading picks up notes saved or deleted
		// meanwhile.
		disposeCategories(container);
		loadCategories(container);
		container.setAddCommand(new RelayCommand(container, this));
		container.setSelectCommand(new RelayCommand(container, this));
	}

	/**
	 * Очистка распоряжений контейнера категорий заметок.
	 * @param container Контейнер ресурсов.
	 */
	private void disposeCategories(ContainerNotesCategories container)
	{
		if (container.getAddCommand() != null)
			container.getAddCommand().dispose();

		if (container.getSelectCommand() != null)
			container.getSelectCommand().dispose();
	}

	/**
	 * Инициализация распоряжений контейнера заметок.
	 * @param container Изменяемый контейнер.
	 */
	private void initializeNotes(ContainerNotes container)
	{
		disposeNotes(container);
		loadNotes(container);
		container.setAddCommand(new RelayCommand(container, this));
		container.setSelectCommand(new RelayCommand(container, this));
	}

	/**
	 * Очистка распоряжений контейнера заметок.
	 * @param container Контейнер ресурсов.
	 */
	private void disposeNotes(ContainerNotes container)
	{
		if (container.getAddCommand() != null)
			container.getAddCommand().dispose();

		if (container.getSelectCommand() != null)
			container.getSelectCommand().dispose();
	}

	/**
	 * Инициализация распоряжений контейнера заметки.
	 * @param container Изменяемый контейнер.
	 */
	private void initializeNote(ContainerNote container)
	{
		disposeNote(container);
		loadNote(container);
		container.setSaveCommand(new RelayCommand(container, this));
		container.setCancelCommand(new RelayCommand(container, this));
		container.setDeleteCommand(new RelayCommand(container, this));
		container.addPropertyChangeListener(this);
	}

	/**
	 * Очистка распоряжений контейнера заметки.
	 * @param container Контейнер ресурсов.
	 */
	private void disposeNote(ContainerNote container)
	{
		// This runs before initializeNote adds the listener again, so repeated initialization
		// leaves one registration.
		container.removePropertyChangeListener(this);

		if (container.getSaveCommand() != null)
			container.getSaveCommand().dispose();

		if (container.getCancelCommand() != null)
			container.getCancelCommand().dispose();

		if (container.getDeleteCommand() != null)
			container.getDeleteCommand().dispose();
	}

	/**
	 * Возвращает признак выполнимости распоряжения.
	 * @param command Объект-распоряжение.
	 * @param parameter Параметр распоряжения.
	 * @return true, если распоряжение может быть выполнено.
	 */
	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		if (command.getObject() instanceof ContainerNotesCategories)
		{
			ContainerNotesCategories container = (ContainerNotesCategories) command.getObject();
			// A command can execute only while it is still the one held by its container. Commands
			// replaced by re-initialization report false.
			return command == container.getAddCommand() || command == container.getSelectCommand();
		}
		else if (command.getObject() instanceof ContainerNotes)
		{
			ContainerNotes container = (ContainerNotes) command.getObject();
			return command == container.getAddCommand() || command == container.getSelectCommand();
		}
		else if (command.getObject() instanceof ContainerNote)
		{
			ContainerNote container = (ContainerNote) command.getObject();
			// Saving needs a non-empty name and a category other than 0, because 0 is the combined
			// "all" list and not a real category.
			if (command == container.getSaveCommand())
				return container.getName() != null && container.getName().length() > 0 && container.getCategoryId() != ContainerNotesCategories.CategoryIdAll;
			else if (command == container.getCancelCommand())
				return true;
			else if (command == container.getDeleteCommand())
				return container.getSavedOn() > 0;
		}

		return false;
	}

	/**
	 * Выполняет распоряжение.
	 * @param command Объект-распоряжение.
	 * @param parameter Параметр распоряжения.
	 */
	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
		if (command.getObject() instanceof ContainerNotesCategories)
		{
			ContainerNotesCategories container = (ContainerNotesCategories) command.getObject();
			if (command == container.getAddCommand())
			{
				// параметры нового контейнера
				ContainerNote item = new ContainerNote();
				// Milliseconds divided by 1000 and cast to int give whole seconds. This becomes
				// the new note's key.
				item.setDate((int) (new Date().getTime() / 1000));

				// добавление контейнера в очередь
				_model.getOpenedContainers().push(item);
			}
			else if (command == container.getSelectCommand())
				_model.getOpenedContainers().push((ContainerNotes) parameter);
		}
		else if (command.getObject() instanceof ContainerNotes)
		{
			ContainerNotes container = (ContainerNotes) command.getObject();

			// открываемый контейнер
			ContainerNote item = null;
			if (command == container.getAddCommand())
			{
				// параметры нового контейнера
				item = new ContainerNote();
				item.setDate((int) (new Date().getTime() / 1000));
				// A note added from a category list is placed in that category.
				item.setCategoryId(container.getCategoryId());
			}
			else if (command == container.getSelectCommand())
				item = (ContainerNote) parameter;

			// добавление контейнера в очередь
			_model.getOpenedContainers().push(item);
		}
		else if (command.getObject() instanceof ContainerNote)
		{
			ContainerNote container = (ContainerNote) command.getObject();
			if (command == container.getSaveCommand())
			{
				// The note stays open after saving. savedOn is now positive, so delete becomes
				// available.
				saveNote(container);

				// сообщение о сохранении
				DialogImage dialog = new DialogImage();
				dialog.setImageRes(R.drawable.infosave);
				dialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
				_model.setVisibleDialog(dialog);
			}
			else if (command == container.getCancelCommand())
				_model.getOpenedContainers().pop();
			else if (command == container.getDeleteCommand())
			{
				deleteNote(container);
				// Popping returns to the list, which is re-initialized and reloads without the
				// deleted row.
				_model.getOpenedContainers().pop();
			}
		}
	}
}
