/*
 * Backs the domain list. setItems turns stored domain and permission entries into
 * DomainPermissionItem rows, resolves unspecified entries and drops those still unresolved, and
 * builds one fast-scroll section label per row. The overrides newView, createViewHolder and
 * bindView cast their Object arguments to DomainPermissionItem and TwoLineViewHolder. Each row
 * shows the formatted domain, with its trailing labels in bold, on the first line and the
 * permission text on the second.
 */
package com.velderia.interceptor.domainpermissionlist;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.velderia.b.a.adapter.ListBackedAdapter;
import com.velderia.b.a.adapter.TwoLineViewHolder;
import com.velderia.util.android.text.SpanText;
import com.velderia.util.Substrings;
import com.velderia.interceptor.DomainPermissions;
import com.velderia.interceptor.Permission;
import com.velderia.interceptor.R;
import com.velderia.interceptor.license.DomainUtils;
import com.velderia.interceptor.license.TextSanitizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class DomainPermissionListAdapter extends ListBackedAdapter implements SectionIndexer
{
	/**
	 * Empty until setItems runs; after that it holds one entry per row, in row order.
	 */
	private Object[] sections = new Object[0];

	DomainPermissionListAdapter(Context context)
	{
		super( context );
	}

	@SuppressWarnings("UnusedParameters")
	protected View newItemView(ViewGroup parent, DomainPermissionItem item)
	{
		return inflate( parent, R.layout.list_item_domain_permission );
	}

	@SuppressWarnings("unchecked")
	@Override
	protected View newView(ViewGroup parent, Object item)
	{
		return newItemView( parent, ((DomainPermissionItem)item));
	}

	@Override
	protected Object createViewHolder(View view)
	{
		return getHolder( view );
	}

	protected TwoLineViewHolder getHolder(View view)
	{
		return new TwoLineViewHolder( view );
	}

	/**
	 * The default branch covers NOT_SPECIFIED and any other value.
	 */
	private int permissionLabelRes(Permission permission)
	{
		switch( permission )
		{
			case ALLOW:
				return R.string.permission_allowed;

			case DENY:
				return R.string.permission_denied;

			default:
				return R.string.permission_not_specified;
		}
	}

	private CharSequence formatDomain(String domain)
	{
		// Starts as char 0 and becomes '.' once the '*' or a label has been written, so every
		// later label is preceded by a dot and ZWSP_CHAR.
		char separator = 0;

		SpannableStringBuilder result = new SpannableStringBuilder();

		String[] labels = DomainUtils.splitDomain( domain );
		int extraLabels = DomainUtils.getExtraLabelCount( labels );
		if( DomainUtils.isDomainName( domain ) )
		{
			SpanText.appendChar( result, '*' );
			separator = '.';
		}

		// the leading labels in plain text, the remaining labels in bold
		int y = 0;
		// With four labels and an extra count of 2, the first two are appended plain and the last
		// two bold.
		for( ; y < extraLabels; y++ )
		{
			SpanText.appendChar( result, separator );
			SpanText.appendChar( result, TextSanitizer.ZWSP_CHAR );
			SpanText.appendText( result, labels[y] );
			separator = '.';
		}

		for( ; y < labels.length; y++ )
		{
			SpanText.appendChar( result, separator );
			SpanText.appendChar( result, TextSanitizer.ZWSP_CHAR );
			SpanText.appendBold( result, labels[y] );
			separator = '.';
		}

		return result;
	}

	protected void bindItemView(TwoLineViewHolder holder, DomainPermissionItem item)
	{
		holder.firstLine.setText( formatDomain( item.domain ) );
		holder.secondLine.setText( permissionLabelRes( item.permission ) );
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindView(Object holder, Object item)
	{
		bindItemView( (TwoLineViewHolder)holder, (DomainPermissionItem)item );
	}

	void setItems(Collection<Map.Entry<String, Permission>> entries, DomainPermissions domainPermissions)
	{
		// Sized to the entry count as an upper bound, since unresolved entries are skipped.
		List<DomainPermissionItem> items = new ArrayList<>( entries.size() );
		List<Object> sections = new ArrayList<>( entries.size() );

		for( Map.Entry<String, Permission> entry : entries )
		{
			String domain = entry.getKey();
			Permission permission;
			// An unspecified entry takes whatever the store resolves for it; if that is still
			// NOT_SPECIFIED, the domain gets no row.
			if( entry.getValue() == Permission.NOT_SPECIFIED )
			{
				permission = domainPermissions.resolve( domain );
			}
			else
			{
				permission = entry.getValue();
			}
			if( permission != Permission.NOT_SPECIFIED )
			{
				items.add( new DomainPermissionItem( domain, permission ) );

				String name = DomainUtils.getRegistrableName( domain );
				// The label is the first up to three characters of the registrable name, added
				// together with its item, so section i belongs to row i.
				sections.add( Substrings.substringClamped( name, 0, 3 ) );
			}
		}

		setItems( items );
		// Items and sections are replaced together, so section indexes always match the current
		// rows.
		this.sections = sections.toArray();
	}

	@Override
	public int getPositionForSection(int section)
	{
		// There is one section per row, so a section index and a row position map to each other
		// unchanged.
		return section;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return position;
	}

	@Override
	public Object[] getSections()
	{
		return sections;
	}
}
