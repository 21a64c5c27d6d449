/*
 * Shows a cancelable dialog with three check boxes that mirror the border, overlay and action
 * flags. The constructor stores the caller's listeners and initial flags, inflates the layout,
 * wires each box to its setter, then pushes the flags into the boxes. Each setter stores its flag
 * and rewrites all three boxes through updateUi. OK routes through this class to the caller's
 * click listener and Cancel goes to it directly, so the caller reads the chosen flags with the
 * getters when notified.
 */
package com.rennolix.bettercut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class OverlayEditor extends AlertDialog implements DialogInterface.OnClickListener {
   
    static final String STATE_INTENT = "intent";
    private OnClickListener mOnClick;
    private OnCancelListener mOnCancel;
    private boolean addBorder=false;
    private boolean addOverlay=false;
    private boolean addAction=false;
    private CheckBox overlayBox;
    private CheckBox actionBox;
    private CheckBox borderBox;
    
    
    /**
     * Dialog letting the user choose whether a border, an overlay and an action are added.
     */
    public OverlayEditor(Context context,
            OnClickListener onClick, OnCancelListener onCancel,boolean addBorder,boolean addOverlay,boolean addAction) {
        super(context);
        
        mOnClick = onClick;
        mOnCancel = onCancel;
        this.addAction=addAction;
        this.addOverlay=addOverlay;
        this.addBorder=addBorder;
        
        
        final View view = getLayoutInflater().inflate(R.layout.overlay_editor, null, false);

        setTitle(R.string.shortcutEditorTitle);
        setButton(getContext().getText(android.R.string.ok), this);
        // Cancel goes straight to the caller's listener while OK passes through onClick below, so
        // the caller tells them apart only by the which argument.
        setButton2(getContext().getText(android.R.string.cancel), mOnClick);
        setOnCancelListener(mOnCancel);
        setCancelable(true);
       
        

        setView(view);

        
        
        // The boxes must be looked up before updateUi runs, since it dereferences all three
        // fields.
        borderBox=(CheckBox)view.findViewById(R.id.border);
        
        borderBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
               // updateUi then sets this box to the state it already has; CompoundButton notifies
               // listeners only on a change, so this does not loop.
               setAddBorder(isChecked);
            }
        });
        
        overlayBox=(CheckBox)view.findViewById(R.id.overlay);
        
        overlayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
               setAddOverlay(isChecked);
            }
        });
        
        actionBox=(CheckBox)view.findViewById(R.id.action);
        
        actionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
               setAddAction(isChecked);
            }
        });
        // Pushes the constructor's flags into the boxes, which until now hold the layout's own
        // state.
        updateUi();
    }

   

	public boolean isAddBorder() {
		return addBorder;
	}



	/**
	 * Also usable by callers after construction: the box shown follows the new value through
	 * updateUi.
	 */
	public void setAddBorder(boolean addBorder) {
		this.addBorder = addBorder;
		updateUi();
	}



	public boolean isAddOverlay() {
		return addOverlay;
	}



	public void setAddOverlay(boolean addOverlay) {
		this.addOverlay = addOverlay;
		updateUi();
	}



	public boolean isAddAction() {
		return addAction;
	}



	public void setAddAction(boolean addAction) {
		this.addAction = addAction;
		updateUi();
	}



	private void updateUi() {
		borderBox.setChecked(addBorder);
		overlayBox.setChecked(addOverlay);
		actionBox.setChecked(addAction);
		
	}



	/*
     * This is the OK button listener for the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// The caller's listener handles the result
    	mOnClick.onClick(dialog, which);
    }}
