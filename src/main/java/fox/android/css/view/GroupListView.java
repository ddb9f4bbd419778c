/*
 * Shows one group of an XML resource as a tappable list and turns taps into navigation requests on
 * the shared CSSController. open parses the resource and keeps only the node elements under the
 * group whose id matches. The first such node's label becomes the header text, and the rest are
 * bound through GLVAdapter. A tap jumps to another group, fires a single event, or, when a node
 * holds several events, replaces the list with one row per event. In that last case renodemode is
 * set, so a header click returns to the current group instead of the previous one.
 */
package fox.android.css.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fox.android.css.CSSController;
import fox.android.css.R;

import jargon.android.x.DBG;
import jargon.android.x.Util;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GroupListView extends ListView implements IArchiveGroupView, AdapterView.OnItemClickListener
{
	private String			groupid;
	/**
	 * Empty until a parse succeeds; renode swaps in one node per event, and activate indexes it by
	 * list position.
	 */
	private Node[]			nodes			= new Node[0];
	private String			headertext;
	/**
	 * True after renode has expanded a node; previous uses it to pick which group the header click
	 * requests.
	 */
	private boolean			renodemode;
	
	
	public GroupListView(final Context context)
	{
		super(context);
	}
	
	public GroupListView(final Context context, final AttributeSet attributes)
	{
		super(context, attributes);
	}
	
	public GroupListView(final Context context, final AttributeSet attributes, final int defStyle)
	{
		super(context, attributes, defStyle);
	}
	
	// IArchiveGroupView
	// IArchiveGroupView
	// IArchiveGroupView
	// IArchiveGroupView
	
	@Override
	public void open(final Context context, final int xmlid, final String _groupid)
	{
		DBG.msg("GraphListView.open");
		
		groupid = _groupid;
		try
		{
			// parse logs its own failures, so the adapter below is still built from whatever nodes
			// held before.
			parse(context, xmlid);
			
			final ArrayList<Node> arraylist = new ArrayList<Node>();
			Collections.addAll(arraylist, nodes);
			
			// The adapter gets a list in the same order as nodes, so a click position maps
			// straight onto a nodes index.
			setAdapter(new GLVAdapter(context, arraylist));
			// setHeader finds the header through the parent view, so this view must already sit in
			// its layout; otherwise the failure is only logged.
			setHeader();
			setOnItemClickListener(this);
			
			// Every open starts in top-level mode, even after an earlier expansion.
			renodemode = false;
		}
		catch (final Exception x)
		{
			DBG.msg(x);
		}
	}
	
	// AdapterView.OnItemClickListener
	// AdapterView.OnItemClickListener
	// AdapterView.OnItemClickListener
	// AdapterView.OnItemClickListener
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View target, final int position, final long id)
	{
		activate(position);
	}
	
	@Override
	public void close()
	{
		DBG.msg("GraphListView.close");
	}
	
	private void parse(final Context context, final int xmlid)
	{
		// Parse state: the id of the group element currently open, and the nodes kept so far for
		// the requested group.
		final class Parcel
		{
			String						currentgroupid;
			final LinkedList<Node>		pnodes	= new LinkedList<Node>();
		}
		final Parcel parcel = new Parcel();
		XmlResourceParser xml = null;
		
		try
		{
			xml = context.getResources().getXml(xmlid);
			
			// Reset so that the first matching node supplies the header again on each parse.
			headertext = null;
			
			for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next())
			{
				final String element = xml.getName();
				
				switch (event)
				{
					case XmlPullParser.START_TAG:
					{
						if ("group".equals(element))
						{
							// The concatenation keeps currentgroupid non-null even when the id
							// attribute is absent.
							parcel.currentgroupid = "" + xml.getAttributeValue(null, "id");
							break;
						}
						
						if ("node".equals(element))
						{
							if (parcel.currentgroupid.equals(groupid))
							{
								final String _label = Util.stringLookup(context, xml.getAttributeValue(null, "label"), "");
								final String _to = xml.getAttributeValue(null, "to");
								final String _event = xml.getAttributeValue(null, "event");
								
								// the first node of the group supplies the header text
								if (headertext == null)
								{
									headertext = _label;
									break;
								}
								
								// to stays null when the attribute is absent; activate then treats
								// the node as a holder of events.
								final Node node = new Node(_label, _to);
								
								// The node's own event attribute becomes its first event, labelled
								// with the node label.
								if (_event != null)
									node.events.add(new NodeEvent(_event, _label));
								
								parcel.pnodes.add(node);
								break;
							}
							break;
						}
						
						// An event element is attached to the most recently kept node, so a node
						// can collect several events; events that come before any kept node are
						// dropped.
						if ("event".equals(element))
						{
							if (parcel.currentgroupid.equals(groupid))
							{
								if (!parcel.pnodes.isEmpty())
								{
									final Node node = parcel.pnodes.getLast();
									if (node != null)
									{
										final String _event = xml.getAttributeValue(null, "id");
										final String _label = Util.stringLookup(context, xml.getAttributeValue(null, "label"), "");
										node.events.add(new NodeEvent(_event, _label));
									}
								}
							}
							break;
						}
						
						break;
					}
				}
			}
			
			// Only reached when parsing ends without an exception; on failure nodes keeps its
			// previous contents.
			nodes = parcel.pnodes.toArray(new Node[0]);
		}
		catch (final Exception x)
		{
			DBG.msg(x);
		}
		finally
		{
			if (xml != null)
				xml.close();
		}
	}
	
	private void setHeader()
	{
		try
		{
			final ViewGroup parent = (ViewGroup) getParent();
			final TextView header = (TextView) parent.findViewById(R.id.grouplistviewheader);
			
			header.setText(headertext);
			
			final OnClickListener headerlistener = new OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					previous();
				}
			};
			
			header.setOnClickListener(headerlistener);
		}
		catch (final Exception x)
		{
			DBG.msg(x);
		}
	}
	
	private void previous()
	{
		try
		{
			// In expanded mode the header returns to the current group's top-level list; otherwise
			// it goes back one group.
			if (renodemode)
				CSSController.instance.requestArchiveCurrentGroup();
			else
				CSSController.instance.requestArchivePreviousGroup();
		}
		catch (final Exception x)
		{
			DBG.msg(x);
		}
	}
	
	private void activate(final int position)
	{
		try
		{
			final Node node = nodes[position];
			
			// A to link wins over any events the node carries.
			if (node.to != null)
			{
				CSSController.instance.requestArchiveGroup(node.to);
				return;
			}
			
			if (!node.events.isEmpty())
			{
				// With a single event, the event is requested and the click listener is removed,
				// so further taps do nothing until open sets it again.
				if (node.events.size() == 1)
				{
					final NodeEvent event = node.events.get(0);
					if (event != null)
						CSSController.instance.requestArchiveEvent(event.eventid);
					
					setOnItemClickListener(null);
				}
				else
				{
					// Example: a node with three events becomes a three-row list, each row holding
					// exactly one event, so tapping a row takes the single-event branch above.
					renode(node);
					renodemode = true;
				}
			}
		}
		catch (final Exception x)
		{
			DBG.msg(x);
		}
	}
	
	private void renode(final Node node)
	{
		try
		{
			// Each new row has no to link and one event copying the original's id and label.
			nodes = new Node[node.events.size()];
			int n = 0;
			for (final NodeEvent event : node.events)
			{
				final Node _node = new Node(event.label, null);
				_node.events.add(new NodeEvent(event.eventid, event.label));
				nodes[n] = _node;
				n++;
			}
			
			// The header now shows the label of the node that was expanded.
			headertext = node.label;
			
			final ArrayList<Node> arraylist = new ArrayList<Node>();
			Collections.addAll(arraylist, nodes);
			
			setAdapter(new GLVAdapter(getContext(), arraylist));
			setHeader();
		}
		catch (final Exception x)
		{
			DBG.msg(x);
		}
	}
	
	
	
	/**
	 * One event: the id passed to requestArchiveEvent and the label shown for it.
	 */
	static class NodeEvent
	{
		final String	eventid;
		final String	label;
		
		NodeEvent(final String eventid, final String label)
		{
			this.eventid = eventid;
			this.label = label;
		}
	}
	
	
	
	/**
	 * One list row: its label, an optional group id to jump to, and its events in document order.
	 */
	static class Node
	{
		final List<NodeEvent>	events	= new LinkedList<NodeEvent>();
		final String			label;
		final String			to;
		
		Node(final String label, final String to)
		{
			this.label = label;
			this.to = to;
		}
	}
	
	
}
