/*
 * Lets the user view and change the allow or deny permission of one domain and of each broader
 * domain above it, stored in a DomainPermissions store in the app's files directory. onCreate
 * builds a chain of DomainPermissionNode objects from the edited domain upward, and a table row
 * with a ToggleButton for each node, kept in toggleButtons by domain. A click changes a node's
 * pending permission and redraws it and the more specific nodes below it. EditorCallbacks treats
 * any difference between permission and savedPermission as pending, saves on pause and reverts on
 * stop. Pending edits survive recreation under the "changedData" key.
 */
package com.velderia.interceptor.domainpermissioneditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velderia.lib.core.collect.CollectionUtils;
import com.velderia.log.LogFactory;
import com.velderia.b.a.bundle.BundleUtils;
import com.velderia.b.a.playback.ControllerDelegate;
import com.velderia.b.a.playback.MenuPlaybackBinder;
import com.velderia.b.a.playback.PlaybackController;
import com.velderia.b.a.playback.PlaybackTarget;
import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.util.android.view.ViewUtils;
import com.velderia.interceptor.DomainPermissions;
import com.velderia.interceptor.Permission;
import com.velderia.interceptor.R;
import com.velderia.interceptor.handler.ProxyActivity;
import com.velderia.interceptor.license.DomainUtils;
import com.velderia.interceptor.license.TextSanitizer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DomainPermissionEditorActivity
	extends ProxyActivity
	implements View.OnClickListener
{
	private static final Logger LOGGER = LogFactory.getLogger( DomainPermissionEditorActivity.class );

	/**
	 * Handles the back press, and is also handed to the menu binder below, so both reach the same
	 * EditorCallbacks.
	 */
	private final PlaybackController backPressHandler = new DiscardChangesHandler( new EditorCallbacks() );
	/**
	 * Bound to the save_changes and revert_changes items in onCreateOptionsMenu; onSearchChanged
	 * is called after every change to the pending state.
	 */
	private final MenuPlaybackBinder saveRevertController = new MenuPlaybackBinder( backPressHandler, R.id.save_changes, R.id.revert_changes );

	private DomainPermissions permissionStore;
	/**
	 * The edited domain itself; getParent leads to broader domains and getChild back toward this
	 * node.
	 */
	private DomainPermissionNode rootNode;
	/**
	 * One button per node in the chain, keyed by domain, filled in onCreate before any
	 * updateToggle call.
	 */
	private Map<String, ToggleButton> toggleButtons;

	public static Intent createIntent(Context context, String domainName)
	{
		return IntentFactory.createIntent( context, DomainPermissionEditorActivity.class ).putExtra( "domainName", domainName );
	}

    /**
     * The button is checked only when the node has its own permission; an inherited value is shown
     * in parentheses, so an unspecified node under a DENY parent shows the denied text bracketed
     * and unchecked. The row background follows the effective permission.
     */
    private void updateToggle(DomainPermissionNode node)
	{
		String stateText;
		int backgroundResId;

		if( node.effectivePermission() == Permission.ALLOW )
		{
			stateText = getString( R.string.permission_allowed );
			backgroundResId = R.color.backgroundColorDomainAllowed;
		}
		else
		{
			stateText = getString( R.string.permission_denied );
			backgroundResId = R.color.backgroundColorDomainDenied;
		}

		ToggleButton toggle = toggleButtons.get( node.domain );

		boolean stateOn;
		if( node.permission == Permission.NOT_SPECIFIED )
		{
			stateOn = false;
			stateText = String.format( "(%s)", stateText );
		}
		else
		{
			stateOn = true;
		}
		toggle.setChecked( stateOn );
		toggle.setText( stateText );
		((View)toggle.getParent()).setBackgroundColor( ContextCompat.getColor( this, backgroundResId ) );
	}

	/**
	 * Reloads first so that entries outside this chain come from the current file, then writes the
	 * chain's values over them; a reload failure returns before anything is changed or written.
	 */
	private void saveChanges()
	{
		try
		{
			permissionStore.reload();
		}
		catch( IOException e )
		{
			LOGGER.log( Level.SEVERE, e.toString(), e );
			Toast.makeText( this, getString( R.string.failed_to_save ) + e.getMessage(), Toast.LENGTH_SHORT ).show();
			return;
		}

		DomainPermissionNode node = rootNode;
		while( node != null )
		{
			permissionStore.setPermission( node.domain, node.permission );

			node = node.getParent();
		}

		try
		{
			permissionStore.save();

			// Nodes count as saved only once the file is written; a failed save keeps them pending.
			node = rootNode;
			while( node != null )
			{
				node.savedPermission = node.permission;
				node = node.getParent();
			}

			saveRevertController.onSearchChanged();

			// proxyService comes from ProxyActivity and is only told to reload when it is
			// non-null.
			if( proxyService != null )
			{
				proxyService.reloadDomainPermissions();
			}
		}
		catch( IOException e )
		{
			LOGGER.log( Level.SEVERE, e.toString(), e );
			Toast.makeText( this, getString( R.string.failed_to_save ) + e.getMessage(), Toast.LENGTH_SHORT ).show();
		}
	}

	/**
	 * Resets every node, tells the binder, then redraws every row, since any node in the chain may
	 * have changed.
	 */
	private void revertChanges()
	{
		DomainPermissionNode node = rootNode;
		while( node != null )
		{
			node.permission = node.savedPermission;
			node = node.getParent();
		}

		saveRevertController.onSearchChanged();

		node = rootNode;
		while( node != null )
		{
			updateToggle( node );
			node = node.getParent();
		}
	}

	@Override
	public void onBackPressed()
	{
		backPressHandler.rewind();
	}

	@Override
	public void onClick(View view)
	{
		// Only the toggles carry a node tag; clicks on other views are ignored.
		if( !(view.getTag() instanceof DomainPermissionNode) )
		{
			return;
		}

		DomainPermissionNode node = (DomainPermissionNode)view.getTag();

		// An inheriting node gets the opposite of what it shows, so the click flips the visible
		// state: under a DENY parent it becomes ALLOW. A node with its own value goes back to
		// inheriting.
		if( node.permission == Permission.NOT_SPECIFIED )
		{
			node.permission = node.effectivePermission().opposite();
		}
		else
		{
			node.permission = Permission.NOT_SPECIFIED;
		}

		// Effective permission is read from a node upward, so only this node and its more specific
		// children can change; broader parents keep their display.
		while( node != null )
		{
			updateToggle( node );
			node = node.getChild();
		}

		saveRevertController.onSearchChanged();
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_domain_permission_editor );
		ToolbarUtils.enableHomeUp( this );

		String domainName = IntentFactory.getSerializableExtra( getIntent(), "domainName" );
		// Without a domain there is nothing to edit, so the screen closes as cancelled.
		if( domainName == null )
		{
			setResult( RESULT_CANCELED );
			finish();
			return;
		}

		permissionStore = new DomainPermissions( getFilesDir() );

		TableLayout tableLayout = ViewUtils.findView( this, R.id.table_layout );
		tableLayout.removeAllViews();

		rootNode = new DomainPermissionNode( permissionStore, domainName );

		// Nodes are first loaded from the store, then pending edits from before recreation
		// override their permission while savedPermission keeps the stored value, so they still
		// count as unsaved.
		if( BundleUtils.containsKey( savedInstanceState, "changedData" ) )
		{
			Map<String, Permission> changedData = BundleUtils.getSerializable( savedInstanceState, "changedData" );

			DomainPermissionNode node = rootNode;
			while( node != null )
			{
				if( changedData.containsKey( node.domain ) )
				{
					node.permission = changedData.get( node.domain );
				}
				node = node.getParent();
			}
		}

		toggleButtons = new HashMap<>();

		LayoutInflater inflater = getLayoutInflater();

		// Rows are added from the edited domain to the broadest, so the edited domain is the top
		// row.
		DomainPermissionNode node = rootNode;
		while( node != null )
		{
			TableRow row = (TableRow)inflater.inflate( R.layout.table_row_domain_permission_editor, tableLayout, false );
			TextView domainView = (TextView)row.getChildAt( 0 );

			// Labels are joined with a dot followed by ZWSP_STRING, and "*." is prefixed when
			// DomainUtils.isDomainName reports true for the joined text.
			String label = org.apache.commons.lang3.StringUtils.join( DomainUtils.splitDomain( node.domain ), "." + TextSanitizer.ZWSP_STRING );
			domainView.setText( (DomainUtils.isDomainName( label ) ? "*." : "") + label );

			ToggleButton button = (ToggleButton)row.getChildAt( 1 );
			// The tag is how onClick finds the node for this button.
			button.setTag( node );
			button.setOnClickListener( this );

			toggleButtons.put( node.domain, button );

			updateToggle( node );

			tableLayout.addView( row );

			node = node.getParent();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu( menu );

		getMenuInflater().inflate( R.menu.domain_permission_editor, menu );

		saveRevertController.bindMenu( menu );

		saveRevertController.onSearchChanged();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return saveRevertController.onMenuItemSelected( item ) || super.onOptionsItemSelected( item );
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState( outState );

		// Only nodes that differ from their saved value are stored, and the key is left out when
		// there are none, matching the containsKey check in onCreate.
		HashMap<String, Permission> changedData = new HashMap<>();

		DomainPermissionNode node = rootNode;
		while( node != null )
		{
			if( node.permission != node.savedPermission )
			{
				changedData.put( node.domain, node.permission );
			}
			node = node.getParent();
		}

		if( CollectionUtils.isNotEmpty( changedData ) )
		{
			outState.putSerializable( "changedData", changedData );
		}
	}

	private final class DiscardChangesHandler extends ControllerDelegate<EditorCallbacks>
	{
		public DiscardChangesHandler(EditorCallbacks target)
		{
			super( target );
		}

		@Override
		public void rewind()
		{
			// The discard toast shows only while isPlaying() is true, before rewindTarget() runs.
			if( isPlaying() )
			{
				Toast.makeText( DomainPermissionEditorActivity.this, R.string.changes_are_discarded, Toast.LENGTH_SHORT ).show();
			}

			rewindTarget();
		}
	}

	private final class EditorCallbacks implements PlaybackTarget
	{
		@Override
		public boolean isPlaying()
		{
			// True as soon as any node in the chain differs from its saved value.
			DomainPermissionNode node = rootNode;
			while( node != null )
			{
				if( node.permission != node.savedPermission )
				{
					return true;
				}

				node = node.getParent();
			}
			return false;
		}

		@Override
		public void rewind()
		{
			finish();
		}

		@Override
		public void pause()
		{
			// After a good save nothing is pending, so the result is RESULT_OK, which makes the
			// list refresh, and the back-press path runs without the discard toast.
			saveChanges();
			// Changes still pending mean the save failed; the screen stays open with them.
			if( isPlaying() )
			{
				return;
			}
			setResult( RESULT_OK );
			backPressHandler.rewind();
		}

		@Override
		public void stop()
		{
			revertChanges();
		}
	}
}
