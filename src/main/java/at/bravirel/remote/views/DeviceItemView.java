/*
 * Shows one device entry as a title next to a checkbox image. setItem copies a ListItem's title
 * and check state into the views. setChecked toggles the row's own selected flag and image,
 * returning the title when the box becomes checked and "---" when it is cleared. Callers can use
 * that result to tell which device was just picked.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.R;
import at.bravirel.remote.items.ListItem;

public class DeviceItemView extends LinearLayout {
 
	boolean selected = false;
	private TextView title;
	private ImageView checked;
	
	private Context context;
	Bitmap bmp;
	String url;
	
    public DeviceItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }
 
    private void init() {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.list_item, this, true);
        this.title = (TextView) findViewById(R.id.title);
        this.checked = (ImageView) findViewById(R.id.checkbox);
        
		// The font is created from assets in every init, so each row builds its own Typeface.
		Typeface Replica = Typeface.createFromAsset(this.context.getAssets(), "fonts/ReplicaProLight.otf");
        	this.title.setTypeface(Replica);
    }
    
    /**
     * For example, on an unchecked row titled Kitchen the first call returns Kitchen and the
     * second returns "---".
     */
    public String setChecked(){
    	if(!selected){
    		this.checked.setImageResource(R.drawable.checkbox_checked);
    		this.selected = true;
    		
    		return this.title.getText().toString();
    		
    	}else{
    		this.checked.setImageResource(R.drawable.checkbox_unchecked);
    		this.selected = false;
    		return "---";
    	}
    }
    
    public String getName(){
    	return this.title.getText().toString();
    }
    
    /**
     * A null listItem leaves the row as it was, and any exception is swallowed without logging.
     */
    public void setItem(ListItem listItem) {
    	try{
    		if(listItem != null) {
    			this.title.setText(listItem.getTitle());
    			if(!listItem.isSelcted()){
    				checked.setImageResource(R.drawable.checkbox_unchecked);
    			}else{
    				checked.setImageResource(R.drawable.checkbox_checked);
    			}
    		}
    	}catch(Exception e){
    		
    	}
    }
}
