/*
 * Shows each domain that has a stored or resolvable permission in a fast-scrolling list, and opens
 * DomainPermissionEditorActivity for the tapped row. refreshList builds the store from the files
 * directory and hands its entries to DomainPermissionListAdapter, both on creation and when the
 * editor returns a result other than RESULT_CANCELED. The add item only shows an explanatory
 * dialog, and home finishes the activity.
 */
package com.velderia.interceptor.domainpermissionlist;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velderia.b.a.dialog.ConfigDialogFragment;
import com.velderia.b.a.dialog.DialogConfig;
import com.velderia.util.android.view.ViewUtils;
import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.interceptor.DomainPermissions;
import com.velderia.interceptor.R;
import com.velderia.interceptor.domainpermissioneditor.DomainPermissionEditorActivity;

public final class DomainPermissionListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	private DomainPermissionListAdapter adapter;

	public static Intent createIntent(Context context)
	{
		return IntentFactory.createIntent( context, DomainPermissionListActivity.class );
	}

	/**
	 * A new DomainPermissions each time, so values the editor has saved are picked up.
	 */
	private void refreshList()
	{
		DomainPermissions domainPermissions = new DomainPermissions( getFilesDir() );
		adapter.setItems( domainPermissions.getEntries(), domainPermissions );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );

		// The editor sets RESULT_OK only after a successful save; closing it any other way returns
		// Android's default RESULT_CANCELED, and the list is left as it is.
		if( resultCode == RESULT_CANCELED )
		{
			return;
		}

		refreshList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_domain_permission_list );
		ToolbarUtils.enableHomeUp( this );

		adapter = new DomainPermissionListAdapter( this );
		refreshList();

		ListView listView = ViewUtils.findView( this, android.R.id.list );
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( this );
		listView.setEmptyView( findViewById( android.R.id.empty ) );

        listView.setFastScrollEnabled( true );
        // Always-visible fast scroll and the scrollbar position need API level 11, so older
        // devices get plain fast scroll.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            listView.setFastScrollAlwaysVisible( true );
            listView.setVerticalScrollbarPosition( View.SCROLLBAR_POSITION_LEFT );
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu( menu );

		getMenuInflater().inflate( R.menu.domain_permission_list, menu );

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The position indexes the adapter's filtered items, which map one to one to rows.
		DomainPermissionItem item = (DomainPermissionItem)adapter.getItem( position );
		startActivityForResult( DomainPermissionEditorActivity.createIntent( this, item.domain ), 0 );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch( item.getItemId() )
		{
			case R.id.add_domain:
				ConfigDialogFragment.showDialog( new DialogConfig().setTitleResId( R.string.title_how_to_add_domain ).setMessageResId( R.string.how_to_add_domain ), this );
        		return true;

			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected( item );
	}
}
