/*
 * Lets the user pick a UPnP media renderer and media server from two lists that fill as a bound
 * Cling service discovers devices. The chosen devices are passed to the control-point and server
 * views and saved in the settings. setDevicesView must run first: it loads the saved player and
 * library names and calls init, which inflates the layout, wires the clicks, binds the service and
 * starts a timer. Registry events reach BrowseRegistryListener, which keeps name and device lists
 * per type, posts list changes to the UI thread, and selects any device whose friendly name
 * matches a saved one.
 */
package at.bravirel.remote.views.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.adapter.DeviceListAdapter;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.upnp.BrowserUpnpService;
import at.bravirel.remote.views.ControlPointView;
import at.bravirel.remote.views.DeviceItemView;
import at.bravirel.remote.views.MainMenuView;
import at.bravirel.remote.views.ServerView;

import java.net.URI;
import java.util.ArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.message.header.STAllHeader;
import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

public class SettingsDevicesView extends LinearLayout {
    
    private final static String TAG = SettingsDevicesView.class.getSimpleName();

    
    private AndroidUpnpService upnpService;
    private BrowseRegistryListener registryListener;
    
    private BoxControl main;
    private ControlPointView upnp_control;
    private ServerView upnp_server;
    private MainMenuView main_menu;
    private SettingsView settings;
    
    private ProgressBar renderer_progress;
    private ProgressBar library_progress;
    
    private ImageView renderer_refresh_label;
    private ImageView library_refresh_label;

    
    private DeviceListAdapter renderer_adapter;
    private DeviceListAdapter server_adapter;
    
    private TextView renderer_label;
    private TextView library_label;
    
    private LinearLayout backButton;
    
    private ListView devicelist;
    private ListView serverlist;
    
    /**
     * The name and device lists of each type grow together in deviceAdded and shrink together in
     * deviceRemoved. The name list is only used to check for duplicates, and the device list is
     * read by list position when a row is clicked.
     */
    private ArrayList<String> DeviceNameArrayList = new ArrayList<String>();
    private ArrayList<String> ServerNameArrayList = new ArrayList<String>();
    private ArrayList<Device> DeviceArrayList = new ArrayList<Device>();
    private ArrayList<Device> ServerArrayList = new ArrayList<Device>();

    /**
     * These hold the saved names with their display prefix stripped. deviceAdded compares them
     * with each device's friendly name to restore the last selection, and click handlers and
     * setRenderer overwrite them.
     */
    private String library_name;
    private String renderer_name;
    
    /**
     * Each flag is set once the saved library or renderer shows up, and nothing here clears it
     * again. deviceFOund reports both flags.
     */
    private boolean libraryFound = false;
    private boolean RendererFound = false;
    
    /**
     * Set by a row click or by an automatic match, so that reconnectToRenderer can apply it again
     * later.
     */
    private Device selected_renderer;

	public SettingsDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSettings(SettingsView settings) {
		this.settings = settings;
	}
	
	/**
	 * Must run before the view is used, because init reads main and the registry callbacks read
	 * main_menu, upnp_control and upnp_server. A stored value such as "Media Player: Living Room"
	 * becomes "Living Room". A missing setting stays null, so no friendly name will match it.
	 */
	public void setDevicesView(BoxControl main, ControlPointView upnp_control, ServerView upnp_server, MainMenuView main_menu, Settings MySettings) {
		this.upnp_control = upnp_control;
		this.upnp_server = upnp_server;
		this.main = main;
		this.main_menu = main_menu;
        
        library_name = MySettings.getCommand("library");
        if (library_name != null) library_name = library_name.replace("Media Library: ", "");
        
        renderer_name = MySettings.getCommand("player");
        if (renderer_name != null) renderer_name = renderer_name.replace("Media Player: ", "");
    
		init();
		
	}
	
    private void init() {
    	
    	setOrientation(VERTICAL);
    	
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot as true places the inflated rows inside this LinearLayout, so
        // findViewById below finds them on this view.
        layoutInflater.inflate(R.layout.settings_devices, this, true);
        
        // Only one listener instance is made, so onDestroy removes the same object that
        // onServiceConnected registered.
        if (registryListener == null) registryListener = new BrowseRegistryListener();
        
        renderer_label = (TextView) findViewById(R.id.renderer_label);
        renderer_label.setTypeface(main.ReplicaBold);
        
        renderer_progress = (ProgressBar) findViewById(R.id.renderer_progress);
        library_progress = (ProgressBar) findViewById(R.id.library_progress);
        
        renderer_refresh_label = (ImageView) findViewById(R.id.renderer_refresh_label);
        
        renderer_refresh_label.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchDevices();
			}
		});
        
        library_label = (TextView) findViewById(R.id.library_label);
        library_label.setTypeface(main.ReplicaBold);
        
    	library_refresh_label = (ImageView) findViewById(R.id.library_refresh_label);

    	library_refresh_label.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchDevices();
			}
		});
    	
    	backButton = (LinearLayout) findViewById(R.id.back_arrow);    	
    	backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				settings.onBackPressed();
			}
		});
    	
        devicelist = (ListView) findViewById(R.id.renderer_list);
        renderer_adapter = new DeviceListAdapter(main);
        devicelist.setAdapter(renderer_adapter);
        // The list position indexes DeviceArrayList. This works because rows are posted to the
        // adapter in the same order as list appends, all under the listener lock.
        devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selected_renderer = DeviceArrayList.get(position);
				renderer_adapter.setChecked(position);
				setRenderer(selected_renderer);
			}
        });
        
        serverlist = (ListView) findViewById(R.id.server_list);
        
        server_adapter = new DeviceListAdapter(main);
        serverlist.setAdapter(server_adapter);
        serverlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		    	// Each row is a DeviceItemView. Its setChecked returns the row's name, and that
		    	// name becomes the new library name saved under "library".
		    	final DeviceItemView library = (DeviceItemView) view;
		    	
		    	String name = library.setChecked();
		    	library_name = name;
		    	
		    	server_adapter.setChecked(position);
		      
		        main_menu.showLibrary();
		        
		        main.MySettings.setCommand("library",name);
		        
		        final Device selected_device = ServerArrayList.get(position);
		        upnp_server.setServer(upnpService,selected_device);
		        
		        // Streaming is switched on only when it is not already on, so repeated selections
		        // don't call setStreaming again.
		        if(!main.viewFlowAdapter.streaming) {
		        	main.viewFlowAdapter.setStreaming(true);
		        }
		        
		        library_progress.setVisibility(View.GONE);
		        library_refresh_label.setVisibility(View.VISIBLE);
			}
        });
        
    	// Binding is asynchronous, so upnpService stays null until onServiceConnected runs. Until
    	// then searchDevices only toggles the spinners.
    	main.bindService(new Intent(main, BrowserUpnpService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    	
		// After seven seconds, swaps the spinners for the refresh icons whether or not any device
		// was found. The view changes are posted with runOnUiThread because this runs on a plain
		// thread.
		new Thread(new Runnable() {
			public void run() {
				try 
				{
					Thread.sleep(7000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
				main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							renderer_progress.setVisibility(View.GONE);
							library_progress.setVisibility(View.GONE);
							renderer_refresh_label.setVisibility(View.VISIBLE);
							library_refresh_label.setVisibility(View.VISIBLE);
						}
				});
			}
		}).start();
    	
    }
    
    /**
     * Does nothing until a renderer has been chosen or matched in this session.
     */
    public void reconnectToRenderer() {
    	if (selected_renderer != null) {
    		setRenderer(selected_renderer);
    	}
    }
    
    /**
     * A null device is ignored. The friendly name is saved under "player", and the device's
     * presentation URI goes to the main menu's NetAPI check. Unlike the automatic match in
     * deviceAdded, no manufacturer check is made here.
     */
    public void setRenderer(Device selected_device) {
    	if (selected_device != null) {
			 renderer_name = selected_device.getDetails().getFriendlyName();
				
			 main.MySettings.setCommand("player",renderer_name);
			 
			 URI netAPIURI = selected_device.getDetails().getPresentationURI();
			 main_menu.checkNetAPI(netAPIURI);
			
			 upnp_control.setRenderer(upnpService, selected_device);
			 
			 if(!main.viewFlowAdapter.streaming){
				main.viewFlowAdapter.setStreaming(true);
			 }
			 
			 renderer_progress.setVisibility(View.GONE);
			 renderer_refresh_label.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * True only when both the saved library and the saved renderer appeared in this session.
     */
    public boolean deviceFOund() {
    	return libraryFound && RendererFound;
    }
    
    
    /**
     * The teardown runs on its own thread. The service is shut down and dropped only when
     * AppSettings.setUp is false; otherwise it keeps running and only this view's listener is
     * removed. An IllegalArgumentException from unbindService, which Android throws for a
     * connection that isn't bound, is ignored.
     */
    public void onDestroy() {
        new Thread(new Runnable() {
            public void run() {
                if (AppSettings.LOGGING) Log.d("BoxControl", "upnpService STOP");
                
                if (upnpService != null) {
                    upnpService.getRegistry().removeListener(registryListener);
                    if (!AppSettings.setUp) {
                    	upnpService.get().shutdown();
                    	upnpService = null;
                    }
                }
                
                try {
                    main.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {}

            }
        }).start(); 
    }
    
    /**
     * The spinners show at once and are hidden after a fixed seven seconds. Devices that answer
     * the search come in through BrowseRegistryListener, not through this method.
     */
    public void searchDevices() {
    	// The service may not be bound yet or may have disconnected
    	if (upnpService != null) {
    		upnpService.getControlPoint().search(new STAllHeader());
    	}
    	
    	renderer_progress.setVisibility(View.VISIBLE);
    	library_progress.setVisibility(View.VISIBLE);
    	renderer_refresh_label.setVisibility(View.GONE);
    	library_refresh_label.setVisibility(View.GONE);
    	
		new Thread(new Runnable() {
			public void run() {
				try 
				{
					Thread.sleep(7000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
				main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							renderer_progress.setVisibility(View.GONE);
							library_progress.setVisibility(View.GONE);
							renderer_refresh_label.setVisibility(View.VISIBLE);
							library_refresh_label.setVisibility(View.VISIBLE);
						}
				});
			}
		}).start();
    }
    
    /**
     * Posting to the UI thread lets registry callbacks, which run on other threads, call this.
     */
    protected void showToast(final String msg, final boolean longLength) {
    	
        main.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(main, msg, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    	
    }
    
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // A second connection is ignored while a service is held. After a disconnect, upnpService
        // is null again and the next connection starts fresh.
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (upnpService == null) {
                upnpService = (AndroidUpnpService) service;

                // Clear the list
                upnpService.getControlPoint().getRegistry().removeAllRemoteDevices();

                // Now add all devices to the list we already know about
                for (Device device : upnpService.getRegistry().getDevices()) registryListener.deviceAdded(device);
                
                // Get ready for future device advertisements
                upnpService.getRegistry().addListener(registryListener);
                
                // Search asynchronously for all devices, they will respond soon
                upnpService.getControlPoint().search(new STAllHeader());
                
            }
        }

        // Clearing the field makes searchDevices skip its search until the service connects again.
        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
        }
    };
    

    
    /**
     * Remote and local add events go through the same method, and so do remote and local removals.
     * Only the device type string decides which list a device joins.
     */
    protected class BrowseRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        	deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            deviceRemoved(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            deviceAdded(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            deviceRemoved(device);
        }
        
        // Registry callbacks run on several threads at once. One device at a time passes here
        // and through deviceRemoved's list changes, so the lists keep one entry per name and the
        // adapter additions are posted in the lists' order.
        public synchronized void deviceAdded(Device device) {
        	// Only devices with a service that has at least one action are listed. A device with
        	// several such services passes the type check several times, and the name check keeps
        	// a single entry.
        	final String name = device.getDetails().getFriendlyName();
        	final String deviceType = device.getType().getType();
        	
    		for (Service service : device.getServices()) {
    			Action[] actions = service.getActions();

    			if (actions.length > 0) {
    				// Compares the bare type name, such as "MediaRenderer" or "MediaServer"; other
    				// types are ignored. Devices are told apart by friendly name, so a second
    				// device with the same name is not listed.
    				if (deviceType.equals("MediaRenderer")) {
    					if (!DeviceNameArrayList.contains(name)) {
    						DeviceNameArrayList.add(name);
    						DeviceArrayList.add(device);
    						
    						ListItem listItem = new ListItem();
    						listItem.setTitle(name);
    						
    						// A match restores the saved renderer without a click: the row is
    						// pre-checked, the renderer is handed to the control view and
    						// remembered, and its spinner is hidden.
    						if (name.equals(renderer_name)) {
    							RendererFound = true;
    							listItem.setSelected(true);
    							upnp_control.setRenderer(upnpService,device);
    							
    							selected_renderer = device;
    							
    							URI netAPIURI = device.getDetails().getPresentationURI();

						    	String manufacturer = device.getDetails().getManufacturerDetails().getManufacturer();
    							
						    	// The NetAPI check is made only when the manufacturer string
						    	// equals one fixed name. A null manufacturer skips it.
						    	if (manufacturer != null) {
						    		if (manufacturer.equals("Pro-Ject Audio Systems")) {
						    			main_menu.checkNetAPI(netAPIURI);
						    		}
						    	}
						    	
		   						main.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										renderer_progress.setVisibility(View.GONE);
										renderer_refresh_label.setVisibility(View.VISIBLE);
									}
			   					});
    						}
    						
    						// The adapter is changed on the UI thread. The list is then resized to
    						// fit all its rows.
    						main.runOnUiThread(new Runnable() {
    							@Override
    							public void run() {
    								renderer_adapter.addItem(listItem);
    								ListViewUtility myListUtil = new SettingsDevicesView.ListViewUtility();
    								myListUtil.setListViewHeightBasedOnChildren(devicelist);
    							}
    						});
    					}
    				}
    						
   					else if (deviceType.equals("MediaServer")) {
   						if (!ServerNameArrayList.contains(name)) {
   							
   							ServerNameArrayList.add(name);
   							ServerArrayList.add(device);
    						
    						ListItem listItem = new ListItem();
    						listItem.setTitle(name);
    						
    						// A match restores the saved library: the server is set, the main menu
    						// shows the library, and the library spinner is hidden.
    						if (name.equals(library_name)) {
    							libraryFound = true;
    							listItem.setSelected(true);
    							upnp_server.setServer(upnpService,device);
    							main_menu.showLibrary();
    							
		   						main.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										library_progress.setVisibility(View.GONE);
										library_refresh_label.setVisibility(View.VISIBLE);
									}
			   					});
    							
    						}
    						main.runOnUiThread(new Runnable() {
    							@Override
    							public void run() {
    								server_adapter.addItem(listItem);
    								ListViewUtility myListUtil = new SettingsDevicesView.ListViewUtility();
    								myListUtil.setListViewHeightBasedOnChildren(serverlist);
    							}
    						});
    					}
    				}
    			}
    		}
    	}
        
        /**
         * The whole body runs on the UI thread. It takes the listener's lock, so list changes
         * cannot overlap with a deviceAdded running on a registry thread.
         */
        public void deviceRemoved(Device device) {
        	main.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				
		            final String name = device.getDetails().getFriendlyName();
		            	if (AppSettings.LOGGING) Log.d(TAG, "removed device: " + name);
		        		
		        		String deviceType = device.getType().getType();
		        		
		        		synchronized (BrowseRegistryListener.this) {
		        		if (deviceType.equals("MediaRenderer")) {
		        			if (DeviceNameArrayList.contains(name)) {
		    					DeviceNameArrayList.remove(name);
		    					DeviceArrayList.remove(device);
		    					
		        				// If the removed device is the saved renderer, the main menu is
		        				// told. The saved name itself is kept, so the device is selected
		        				// again if it comes back.
		        				if (name.equals(renderer_name)) {
		        					main_menu.rendererRemoved();
		        				}
		    					
		    					renderer_adapter.removeItem(name);
		        			}
		        		}
		        		else if (deviceType.equals("MediaServer")) {
		        			if (ServerNameArrayList.contains(name)) {
		    					ServerNameArrayList.remove(name);
		    					ServerArrayList.remove(device);
		    					
		    					// If the removed device is the saved library, the main menu hides
		    					// the library view. library_name is kept, so the server is
		    					// selected again when it comes back.
		    					if (name.equals(library_name)) {
		    						main_menu.hideLibrary();
		    					}
		    					
		    					server_adapter.removeItem(name);
		        			}
		        		}
		        		}
	                 }
                });
            
	    }
    }
    
    public class ListViewUtility {

        /**
         * Uses a fixed 60dp per row instead of measuring each row. For example, 3 rows at density
         * 2.0 give 3 × 120 = 360 px, plus 2 dividers of 1 px, for a height of 362 px. A list with
         * no adapter is left unchanged.
         */
        public void setListViewHeightBasedOnChildren(ListView listView) {

            ListAdapter listAdapter = listView.getAdapter();

            if (listAdapter != null) {

                    int totalHeight = 0;
                    int mypx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60 , main.getResources().getDisplayMetrics());
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                            totalHeight += mypx;
                    }

                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                    listView.setLayoutParams(params);
                    listView.requestLayout();
            }
        }
    }
}
