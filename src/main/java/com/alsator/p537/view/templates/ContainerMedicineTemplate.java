/*
 * Builds a medication menu of five large buttons: three open fixed containers by string key and
 * two open notes lists for a given category. The full constructor creates a select command, builds
 * the buttons and then calls viewDidLoad, while dispose releases the command before the base class
 * cleans up. updateState makes each of the three container buttons clickable only when the command
 * reports that its key can be selected.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerNotes;
import com.alsator.p537.valueObjects.ContainerNotesCategories;
import com.alsator.p537.view.controls.CustomButton;

/**
 * Containers, dealing with medication.
 * Displays medication overview - list of drugs and not takings and questions for the doctor.
 */
public class ContainerMedicineTemplate extends  ContainerBaseTemplate
{
    /**
     * Initializes new instance.
     * @param context Activity context.
     * @param attrs Initialization attributes.
     */
    public ContainerMedicineTemplate(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }
   
    /**
     * Initializes new instance.
     * @param container Medicine container.
     * @param context Activity context.
     * @param attrs Initialization attributes.
     */
    public ContainerMedicineTemplate(final ContainerBase container, final Context context, final AttributeSet attrs)
    {
        super(container, context, attrs);
        
        // Set before loadView and viewDidLoad run, because both onClick and updateState read it
        // together with the buttons that loadView creates.
        _selectCommand = new ContainerSelectCommand();
        
        loadView();
        
        viewDidLoad();
    }

    //***************************************************************************
    // Overridden Methods
    //***************************************************************************
    
    @Override
    public void dispose()
    {
		// This template created the command, so it releases it here before the base class cleans
		// up.
		_selectCommand.dispose();
		
    	super.dispose();
    }
    
    /**
     * Enables the buttons whose target containers can be selected.
     */
    protected void updateState()
    {
    	// Each button's clickability follows canExecute for the same key that onClick passes, and
    	// the two notes buttons are not changed. The button fields must already be set, so this
    	// only works after loadView.
    	_drugsButton.setClickable(_selectCommand.canExecute("ContainerDrugs"));
    	_doctorsButton.setClickable(_selectCommand.canExecute("ContainerDoctors"));
    	_nonTakingsButton.setClickable(_selectCommand.canExecute("ContainerNonTakings"));
    }
    
    @Override
    public void onClick(final View button)
    {
        if (button == _drugsButton)
        {
            _selectCommand.execute("ContainerDrugs");
        }
        else if (button == _doctorsButton)
        {
        	_selectCommand.execute("ContainerDoctors");
        }
        else if (button == _nonTakingsButton)
        {
        	_selectCommand.execute("ContainerNonTakings");
        }
        else if (button == _doctorQuestionsNotesButton)
        {
        	// Each click builds a new ContainerNotes with the doctor category id and its localized
        	// name, and the command receives that object itself rather than a string key.
        	final ContainerNotes notes = new ContainerNotes(ContainerNotesCategories.CategoryIdDoctor);
        	notes.setName(getResources().getString(R.string.NotesCategory2));
        	
        	_selectCommand.execute(notes);
        }
        else if (button == _drugNotesButton)
        {
        	// This works the same way with the drugs category, so the two notes buttons share the
        	// command but never share a notes instance.
        	final ContainerNotes notes = new ContainerNotes(ContainerNotesCategories.CategoryIdDrugs);
        	notes.setName(getResources().getString(R.string.NotesCategory3));
        	
        	_selectCommand.execute(notes);
        }
        else
        {
        	// Any view that is none of the five buttons goes to the base class handler.
        	super.onClick(button);
        }
    }
    
    @Override
    protected void loadView() 
    {
    	super.loadView();
    	
    	// The returned views are kept so that onClick can compare against them and updateState can
    	// change them. The drug notes button reuses the drugs icon.
    	_drugsButton = addButton(CustomButton.Types.Big, R.string.MedicineDrugs, R.drawable.icon_drugs);
    	_doctorsButton = addButton(CustomButton.Types.Big, R.string.MedicineDoctors, R.drawable.icon_doctor);
    	_nonTakingsButton = addButton(CustomButton.Types.Big, R.string.MedicineNonTakings, R.drawable.icon_not_taken);
    	_doctorQuestionsNotesButton = addButton(CustomButton.Types.Big, R.string.MedicineNotesDoctors, R.drawable.icon_notes_doctor);
    	_drugNotesButton = addButton(CustomButton.Types.Big, R.string.MedicineNotesDrugs, R.drawable.icon_drugs);
    }
    
    //***************************************************************************
    // Fields
    //***************************************************************************
    
    /**
     * Select command.
     */
    private ICommand _selectCommand;
    
    /**
     * Drugs button.
     */
    private View _drugsButton;
    
    /**
     * Doctors button.
     */
    private View _doctorsButton;
    
    /**
     * Non takings button.
     */
    private View _nonTakingsButton;
    
    /**
     * Notes about doctors button.
     */
    private View _doctorQuestionsNotesButton;
    
    /**
     * Notes about drugs button.
     */
    private View _drugNotesButton;
}
