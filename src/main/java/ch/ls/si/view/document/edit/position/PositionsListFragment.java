/*
 * Shows a document's positions as a reorderable list split into a services section and a products
 * section, and sends add, edit and delete actions either to editor fragments or straight into the
 * document. getPositionsBySections flattens the document into section titles and positions and
 * records where a divider row goes. SectionAdapter adds that divider as an extra row and maps list
 * rows back to data indexes. Reorder mode, entered with the edit button and left with the settings
 * button, shows drag and delete handles, and SectionController keeps a dragged row inside its own
 * section. Editor fragments report back over the event bus, and the receiver changes the document,
 * rebuilds the adapter and posts a document-changed event.
 */
package ch.ls.si.view.document.edit.position;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.ListFragment;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.DisplayType;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.position.empty_position.CreateEmptyPositionFragment;
import ch.ls.si.view.document.edit.position.empty_position.UpdateEmptyPositionFragment;
import ch.ls.si.view.document.edit.position.textposition.CreateTextpositionOverviewFragment;
import ch.ls.si.view.document.edit.position.textposition.UpdateTextpositionOverviewFragment;
import ch.ls.si.widgets.dialog.VerticalButtonDialog;
import ch.ls.si.widgets.dialog.base.SimpleDialogButton;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public final class PositionsListFragment
		extends
			ListFragment
		implements
			View.OnClickListener {
	/**
	 * Ties this screen to one editing flow; update events from the empty position editor are only
	 * handled when their flow id matches. Zero means not set and is rejected by newInstance.
	 */
	private int mFlowId;

	private static final String TAG = PositionsListFragment.class
			.getSimpleName();
	private SectionAdapter mAdapter;
	private AdapterView.OnItemClickListener mRowClickListener;
	private FloatingActionsMenu mFloatingActionsMenu;
	private SIDocument mSIDocument;
	/**
	 * List row index of the divider row that separates services from products. Every call to
	 * getPositionsBySections rewrites it, so it matches the adapter's latest item list.
	 */
	private int mSectionDivPosition;
	/**
	 * Measured pixel height of a section title row. It stays zero until the first title has been
	 * laid out, and SectionController uses it to stop a dragged row from covering a title.
	 */
	public int mHeaderHeight;
	private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
	private MaterialMenuDrawable mDrawable;

	private MaterialMenuDrawable.IconState mIconState;

	/**
	 * True while the drag and delete handles are shown and row clicks are switched off.
	 */
	private boolean mIsInReorderMode;

	private TextView tvMessage;

	/**
	 * Both checks run before the bundle is built, so a fragment never exists without a document
	 * and a non-zero flow id in its arguments.
	 */
	public static PositionsListFragment newInstance(SIDocument document,
			int flowId) throws FlowIdNotSetException,
			WrongFragmentArgumentsException {
		if (document == null) {
			throw new WrongFragmentArgumentsException("must pass bundle");
		}
		if (flowId == 0) {
			throw new FlowIdNotSetException("must set flow id");
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_DOCUMENT, document);
		bundle.putInt(KEY_FLOW_ID, flowId);
		PositionsListFragment fragment = new PositionsListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/********************************************************************
	 * OVERRIDDEN
	 *******************************************************************/

	@Override
	protected Dialog getDialog() throws DialogMaker.DialogMakerException {
		return SIDialogMaker.cretate().getDialog(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the current, possibly edited document so that onCreate can restore it instead of
		// the copy held in the arguments.
		outState.putSerializable(KEY_DOCUMENT, mSIDocument);
		outState.putInt(KEY_FLOW_ID, mFlowId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the arguments, because the arguments still hold the
		// document as it was when the fragment was first created.
		if (savedInstanceState != null) {
			mSIDocument = (SIDocument) savedInstanceState
					.getSerializable(KEY_DOCUMENT);
			mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		} else {
			mSIDocument = (SIDocument) getArguments().getSerializable(
					KEY_DOCUMENT);
			mFlowId = getArguments().getInt(KEY_FLOW_ID);
		}
		// Registers the subscriber that applies results from the editor fragments to this
		// document.
		addEventReciever(new PositionsListFragmentEventReciever());
	}

	@Override
	public boolean onHomeActionClicked() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_sections, container, false);
	}

	@Override
	public String getActionBarTitle() {
		Activity activity = getActivity();
		return activity == null ? "" : activity.getString(R.string.positions);
	}

	protected SIDocument getDocument() {
		return mSIDocument;
	}

	/**
	 * Created lazily. Building the adapter calls getPositionsBySections, so the document must
	 * already be loaded by onCreate and the fragment must be attached to read strings.
	 */
	protected BaseAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new SectionAdapter();
		}
		return mAdapter;
	}

	@Override
	protected void onRowClicked(Object object) {
		// Section titles are strings and the divider row gives null from getItem, so only real
		// positions open an editor.
		if (object instanceof Position) {
			isInEditMode(false);
			onEditPositionClicked((Position) object);
		}
	}

	/**
	 * Page breaks, headers and subtotals have no editor and only log when tapped.
	 */
	private void onEditPositionClicked(Position position) {
		switch (position.getDisplayType()) {
			case FROM_CATALOG :
				startEditPositionFromCatalog(position);
				break;
			case EMPTY :
				startEditEmptyPosition(position);
				break;
			case TEXTPOSITION :
				startEditTextposition(position);
				break;
			case PAGEBREAK :
			case HEADER :
			case SUBTOTAL :
				Log.v(TAG, "non-editable position clicked");
				break;
			default :
				Log.e(TAG, "display type not recognized");
		}
	}

	/**
	 * Handles new positions that have no creation editor of their own. Page breaks, headers and
	 * subtotals are added to the document at once through startEditPagebreakPosition, and catalog
	 * positions open the catalog list.
	 */
	protected void onCreatePositionClicked(Position position) {
		switch (position.getDisplayType()) {
			case FROM_CATALOG :
				startEditPositionFromCatalog(position);
				break;
			case EMPTY :
				startEditEmptyPosition(position);
				break;
			case TEXTPOSITION :
				startEditTextposition(position);
				break;
			case PAGEBREAK :
				startEditPagebreakPosition(position);
				break;
			case HEADER :
				startEditPagebreakPosition(position);
				break;
			case SUBTOTAL :
				startEditPagebreakPosition(position);
				break;
			default :
				Log.e(TAG, "display type not recognized");

		}
	}

	private void startEditEmptyPosition(Position position) {
		try {
			addFragment(UpdateEmptyPositionFragment.newInstance(getDocument(),
					position, getFlowId()));
		} catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
			e.printStackTrace();
		}
	}

	private void startEditPagebreakPosition(Position position) {
		// this is only called on creating new position.
		getDocument().getPossitions().add(position);
		// The adapter rebuilds its items from the document, so the new position appears at the end
		// of its section. The event lets other screens see the change.
		getAdapter().notifyDataSetChanged();
		getBus().post(new EventDocumentChanged(this, getDocument()));
	}

	private void startEditTextposition(Position position) {
		try {
			addFragment(UpdateTextpositionOverviewFragment.newInstance(
					getDocument(), position, getFlowId()));
		} catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {

			Analytics.reportException(e);
		}
	}

	/**
	 * Catalog positions are picked in a separate list screen, and the picks come back as
	 * EventShouldAddPositions.
	 */
	private void startEditPositionFromCatalog(Position position) {

		try {
			Merchandise.Type type = position.getType();
			addFragment(PositionFromCatalogListFragment.newInstance(
					getDocument(), type));
		} catch (TypeNotSetException e) {
			// this should never happen.
		}

	}

	/**
	 * Called after a new position has been created from the dialog. Empty positions and text
	 * positions get their own creation editors, which answer with EventShouldAddPosition or
	 * EventShouldAddTextposition; every other display type goes through onCreatePositionClicked.
	 */
	protected void onDialogPositionSelected(Position position) {
		switch (position.getDisplayType()) {
			case EMPTY :
				try {
					addFragment(CreateEmptyPositionFragment.newInstance(
							getDocument(), position, getFlowId()));
				} catch (FlowIdNotSetException
						| WrongFragmentArgumentsException e) {
					Analytics.reportException(e);
				}
				break;
			case TEXTPOSITION :
				try {
					addFragment(CreateTextpositionOverviewFragment.newInstance(
							getDocument(), position, getFlowId()));
				} catch (FlowIdNotSetException
						| WrongFragmentArgumentsException e) {
					Analytics.reportException(e);
				}
				break;
			default :
				onCreatePositionClicked(position);
		}
	}

	private void onMerchandiseTypeSelected(final Merchandise.Type merchType) {
		// Second step of adding: offers one button for each DisplayType value, in enum order, each
		// bound to the merchandise type chosen in the first step.
		DisplayType[] displayTypes = DisplayType.values();
		SimpleDialogButton[] buttons = new SimpleDialogButton[displayTypes.length];
		for (int i = 0; i < displayTypes.length; i++) {
			DisplayType displayType = displayTypes[i];

			buttons[i] = new SimpleDialogButton.Builder()
					.title(getString(displayType.getTitle()))
					.callback(new OnButtonClickListener(merchType, displayType))
					.build();
		}
		new VerticalButtonDialog.VerticalButtonDialogBuilder(getActivity())
				.title(getString(R.string.position_list_add_service))
				.buttons(buttons).display();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Adding is a two-step dialog: product or service first, then the display type in
		// onMerchandiseTypeSelected.
		if (id == R.id.floatingActionButtonAdd) {
			new VerticalButtonDialog.VerticalButtonDialogBuilder(getActivity())
					.title(getString(R.string.product_or_service))
					.buttons(new SimpleDialogButton[]{
							new SimpleDialogButton.Builder()
									.title(getString(R.string.product))
									.callback(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											onMerchandiseTypeSelected(Merchandise.Type.PRODUCTS);
										}
									}).build(),
							new SimpleDialogButton.Builder()
									.title(getString(R.string.service))
									.callback(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											onMerchandiseTypeSelected(Merchandise.Type.SERVICES);
										}
									}).build()}).display();

		} else if (id == R.id.floatingActionButtonEdit && !isInReorderMode()) {
			// This branch only runs outside reorder mode, so the toggle always switches reorder
			// mode on.
			isInReorderMode(isInReorderMode() ? false : true);
			// Row clicks are switched off while reordering so that taps on rows do not open
			// editors; the settings button later restores the cached listener.
			mListView.setOnItemClickListener(null);
			getAdapter().notifyDataSetChanged();
			invalidateOptionsMenu();
			// The check icon marks the settings button as the way out of reorder mode.
			mIconState = MaterialMenuDrawable.IconState.CHECK;
			mDrawable.animateIconState(mIconState);
			mFloatingActionsMenu.collapse();
		}
	}

	@Override
	public boolean onBackPressed() {
		// lets other fragments know that things changed
		getBus().post(new EventPositionListChanged());
		return super.onBackPressed();
	}

	/********************************************************************
	 * LIFECYCLE
	 *******************************************************************/
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initUI(View view) {
		// The layout's list must be a DragSortListView, since it is cast right after lookup.
		mListView = (ListView) view.findViewById(R.id.listView);
		DragSortListView dslv = (DragSortListView) mListView;

		mFloatingActionsMenu = (FloatingActionsMenu) view
				.findViewById(R.id.floatingActionsMenu);

		FloatingActionButton mFloatingActionButtonSettings = (FloatingActionButton) view
				.findViewById(R.id.floatingActionButtonSettings);
		// Resolves a theme colour for the menu drawable shown on the settings button.
		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.contactTabTextColor,
				typedValue, true);

		mDrawable = new MaterialMenuDrawable(getActivity(), typedValue.data,
				MaterialMenuDrawable.Stroke.THIN);

		mFloatingActionButtonSettings.setImageDrawable(mDrawable);
		mFloatingActionButtonSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The settings button has two jobs. In reorder mode it leaves that mode and puts
				// back row clicks and the burger icon; otherwise it opens or closes the floating
				// menu.
				if (isInReorderMode()) {
					isInReorderMode(!isInReorderMode());
					getAdapter().notifyDataSetChanged();
					invalidateOptionsMenu();
					mListView.setOnItemClickListener(getRowCliskListener());
					mIconState = MaterialMenuDrawable.IconState.BURGER;
					mDrawable.animateIconState(mIconState);
					// lets other fragments know that things changed
					getBus().post(
							new EventDocumentChanged(
									PositionsListFragment.this, getDocument()));
				} else if (mFloatingActionsMenu.isExpanded()) {
					mFloatingActionsMenu.collapse();
				} else {
					mFloatingActionsMenu.expand();
				}
			}
		});

		view.findViewById(R.id.floatingActionButtonAdd).setOnClickListener(this);
		view.findViewById(R.id.floatingActionButtonEdit).setOnClickListener(
				this);

		// The same adapter instance receives drops, so a reorder is written back to the document
		// by SectionAdapter.drop.
		SectionAdapter adapter = (SectionAdapter) getAdapter();
		dslv.setDropListener(adapter);

		// The controller is both float view manager and touch listener, so it decides which
		// touches start a drag and where the dragged row may go.
		SectionController controller = new SectionController(dslv);
		dslv.setFloatViewManager(controller);
		dslv.setOnTouchListener(controller);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener((getRowCliskListener()));

		tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		// tvMessage must be set before the first adapter refresh, because every refresh updates
		// this message.
		refrestBelowListViewMessage();
	}

	private void refrestBelowListViewMessage() {
		// Shows the empty hint only when the document has no positions at all; it reads the
		// document rather than the adapter list.
		if (getDocument().getPossitions().size() == 0) {
			tvMessage.setText(getString(R.string.no_positions));
		} else {
			tvMessage.setText("");
		}
	}

	/********************************************************************
	 * HELPERS
	 *******************************************************************/

	protected List<Object> getPositionsBySections() {
		// Builds the flat adapter list: an optional services title followed by the service
		// positions, then an optional products title followed by the product positions, each group
		// kept in document order. For two services and three products the result is [services
		// title, s1, s2, products title, p1, p2, p3] and mSectionDivPosition becomes 3. With no
		// services it becomes 0, and with no positions the list is empty and the divider is the
		// only row.
		List<Position> servPositions = new ArrayList<>();
		List<Position> prodPositions = new ArrayList<>();
		List<Position> poss = getDocument().getPossitions();
		for (Position p : poss) {
			try {
				if (p.getType() == Merchandise.Type.SERVICES) {
					servPositions.add(p);
				} else if (p.getType() == Merchandise.Type.PRODUCTS) {
					prodPositions.add(p);
				} else {
					// Any type other than services or products raises an unchecked exception,
					// which is not caught here.
					throw new IllegalArgumentException("must have type set");
				}
			} catch (TypeNotSetException e) {
				// positions without a type are skipped
			}
		}
		List<Object> items = new ArrayList<>();
		if (servPositions.size() > 0) {
			items.add(getString(R.string.services));
			items.addAll(servPositions);
		}
		// The divider sits just before the products title. Without product positions it sits
		// after the services.
		mSectionDivPosition = items.size();
		if (prodPositions.size() > 0) {
			items.add(getString(R.string.products));
			items.addAll(prodPositions);
		}
		return (items);
	}

	/**
	 * Asks for confirmation first. Only the yes button runs ConfirmRemovePositionClickhandler, and
	 * no action is given for no.
	 */
	protected void onDeleteButtonClicked(Position position)
			throws DialogMaker.DialogMakerException {
		DialogHandler.showYesNoDialog(SIDialogMaker.cretate().getDialog(
				getActivity()), getActivity(),
				getString(R.string.are_you_sure_you_want_to_delete),
				new ConfirmRemovePositionClickhandler(position), null);

	}

	/********************************************************************
	 * GETTER/SETTER
	 *******************************************************************/

	private void isInReorderMode(boolean b) {
		mIsInReorderMode = b;
	}

	private boolean isInReorderMode() {
		return mIsInReorderMode;
	}

	private AdapterView.OnItemClickListener getRowCliskListener() {
		// Caches the listener so the same instance is restored after reorder mode has turned row
		// clicks off.
		if (mRowClickListener == null) {
			mRowClickListener = getNewRowClickListener();
		}
		return mRowClickListener;
	}

	private void notifyDocumentChanged(SIDocument document) {
		SimpleBus.getBus().post(new EventDocumentChanged(this, document));
	}

	public int getFlowId() {
		return mFlowId;
	}

	@Override
	public boolean isInEditMode() {
		return false;
	}

	/********************************************************************
	 * INNER CLASSES
	 *******************************************************************/

	private class SectionAdapter extends BaseAdapter
			implements
				DragSortListView.DropListener {

		/**
		 * View type ids handed to ListView; each must stay below getViewTypeCount, which is six.
		 * HEADER is a section title string, while HEADER_POSITION is a position whose display type
		 * is HEADER.
		 */
		private static final int SUBTOTAL = 5;
		private static final int HEADER_POSITION = 4;
		private static final int HEADER = 3;
		private static final int PAGE_BREAK = 1;
		private static final int SECTION_DIV = 0;
		private static final int NORMAL = 2;
		/**
		 * Snapshot of getPositionsBySections. It holds no divider, which exists only as an extra
		 * list row at mSectionDivPosition.
		 */
		private List<Object> mObjects = getPositionsBySections();

		public SectionAdapter() {

		}

		@Override
		public void notifyDataSetChanged() {
			// Runs before the list is rebuilt and needs tvMessage from initUI.
			refrestBelowListViewMessage();
			// Every refresh rebuilds the list from the document and recomputes the divider row, so
			// changes made directly on the document show up here.
			mObjects = getPositionsBySections();
			super.notifyDataSetChanged();
		}

		@Override
		public void drop(int from, int to) {
			// from and to are list rows, which include the divider, so both are mapped to data
			// indexes first. Only positions are copied back in their new order, so section titles
			// never reach the document. With the divider at row 3, dragging row 2 to row 1 moves
			// data index 2 to index 1 and swaps the first two services.
			if (from != to) {
				Object data = mObjects.remove(dataPosition(from));
				mObjects.add(dataPosition(to), data);
				List<Position> positions = new ArrayList<Position>();
				for (Object obj : mObjects) {
					if (obj instanceof Position) {
						positions.add((Position) obj);
					}
				}
				SIDocument document = getDocument();
				document.setPossitions(positions);
				// Rebuilds the list from the new order before other screens are told the document
				// changed.
				notifyDataSetChanged();
				notifyDocumentChanged(document);
			}
		}

		@Override
		public int getCount() {
			// One more than the data size for the divider row, so the count is one even with no
			// positions.
			return mObjects.size() + 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// The divider row can't be clicked or selected.
			return position != mSectionDivPosition;
		}

		@Override
		public Object getItem(int position) {
			Object o;
			// Returns null for the divider row; every other row reads mObjects through
			// dataPosition.
			if (position == mSectionDivPosition) {
				o = null;
			} else {
				int pos = dataPosition(position);
				o = mObjects.get(pos);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			// Row indexes serve as ids, so after a reorder an id follows the row, not the
			// position.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// SECTION_DIV, PAGE_BREAK, NORMAL, HEADER, HEADER_POSITION,
			// SUBTOTAL
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			int viewType;
			if (position == mSectionDivPosition) {
				viewType = SECTION_DIV;
			} else {
				Object item = getItem(position);
				// Strings are section titles; everything else is cast to Position and typed by its
				// display type.
				if (item instanceof String) {
					viewType = HEADER;
				} else {
					Position pos = (Position) getItem(position);
					DisplayType displayType = pos.getDisplayType();
					if (displayType == DisplayType.PAGEBREAK) {
						viewType = PAGE_BREAK;
					} else if (displayType == DisplayType.HEADER) {
						viewType = HEADER_POSITION;
					} else if (displayType == DisplayType.SUBTOTAL) {
						viewType = SUBTOTAL;
					} else {
						viewType = NORMAL;
					}
				}
			}
			return viewType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			Object object = getItem(position);
			View item;
			switch (type) {
				case SECTION_DIV :
					// The divider view is inflated fresh each time, and convertView is ignored for
					// it.
					item = getSectionDivItemView(parent);
					break;
				case NORMAL :
					item = getNormalItemView(object, convertView, parent);
					break;
				case PAGE_BREAK :
					item = getPagebreakItemView(object, convertView, parent);
					break;
				case HEADER :
					item = getHeaderItemView(object, convertView, parent);
					break;
				case HEADER_POSITION :
					item = getHeaderPositionView(object, convertView, parent);
					break;
				case SUBTOTAL :
					item = getSubtotalView(object, convertView, parent);
					break;
				default :
					throw new IllegalArgumentException(
							"this view type is not supported by this adapter");
			}
			return item;
		}

		/**
		 * Subtotal rows, header position rows and normal rows share the row_drag_delete layout and
		 * holder; they differ only in label text and colour.
		 */
		private View getSubtotalView(Object object, View row, ViewGroup parent) {
			ListRowDragViewHolder viewHolder;
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(
						R.layout.row_drag_delete, parent, false);

				viewHolder = new ListRowDragViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ListRowDragViewHolder) row.getTag();
			}
			Position position = (Position) object;
			viewHolder.txtLbl.setText(getString(
					R.string.position_list_screen_subtotal_title).toUpperCase());
			viewHolder.txtLbl.setTextColor(getResources().getColor(
					R.color.grey_500));
			refreshRowForReorderMode(viewHolder, position);
			return row;
		}

		private View getHeaderPositionView(Object object, View row,
				ViewGroup parent) {
			ListRowDragViewHolder viewHolder;
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(
						R.layout.row_drag_delete, parent, false);
				viewHolder = new ListRowDragViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ListRowDragViewHolder) row.getTag();
			}
			Position position = (Position) object;
			viewHolder.txtLbl.setText(getString(
					R.string.position_list_screen_header_title).toUpperCase());
			viewHolder.txtLbl.setTextColor(ContextCompat.getColor(
					getActivity(), R.color.grey_500));
			refreshRowForReorderMode(viewHolder, position);
			return row;
		}

		protected View getSectionDivItemView(ViewGroup parent) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.row_section_div, parent, false);
		}

		/**
		 * Rows after the divider are one ahead of their data index. With the divider at row 3, row
		 * 4 maps to index 3 and rows 0 to 2 map to themselves; getItem never passes the divider
		 * row itself here.
		 */
		private int dataPosition(int position) {
			return (position > mSectionDivPosition) ? position - 1 : position;
		}

		/**
		 * Page break rows use their own layout and show only the drag and delete handles, with no
		 * label.
		 */
		private View getPagebreakItemView(Object object, View row,
				ViewGroup parent) {
			DragHolder viewHolder;
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(
						R.layout.row_pagebreak, parent, false);
				viewHolder = new DragHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (DragHolder) row.getTag();
			}
			Position position = (Position) object;
			refreshRowForReorderMode(viewHolder, position);

			return row;
		}

		private View getNormalItemView(Object object, View row, ViewGroup parent) {
			ListRowDragViewHolder viewHolder;
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(
						R.layout.row_drag_delete, parent, false);
				viewHolder = new ListRowDragViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ListRowDragViewHolder) row.getTag();
			}
			Position position = (Position) object;
			// Normal rows show the position's own text, whereas subtotal and header position rows
			// show a fixed title.
			viewHolder.txtLbl.setText(position.getAsText(getActivity()));
			refreshRowForReorderMode(viewHolder, position);
			return row;
		}

		/**
		 * A new delete handler is set on every bind because a recycled row may now show a
		 * different position. Outside reorder mode both handles are GONE and take no space.
		 */
		private void refreshRowForReorderMode(DragHolder viewHolder,
				Position position) {
			if (isInReorderMode()) {
				viewHolder.icDelete.setVisibility(View.VISIBLE);
				viewHolder.icDelete
						.setOnClickListener(new DeleteButtonClickHandler(
								position));
				viewHolder.icDrag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.icDelete.setVisibility(View.GONE);
				viewHolder.icDrag.setVisibility(View.GONE);
			}
		}

		private View getHeaderItemView(Object object, View row, ViewGroup parent) {

			HeaderViewHolder viewHolder;
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(
						R.layout.row_header, parent, false);
				viewHolder = new HeaderViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (HeaderViewHolder) row.getTag();
			}
			String cell = (String) object;
			viewHolder.txtTitle.setText(cell);
			// Height is measured only until the first title has been laid out, and the listener
			// removes itself after one layout pass.
			if (mHeaderHeight == 0) {
				row.addOnLayoutChangeListener(new HeaderLayoutListener(row));
			}
			return row;
		}

		/********************************************************************
		 * INNER CLASSES
		 *******************************************************************/
		private class DeleteButtonClickHandler implements View.OnClickListener {
			private Position _position;

			public DeleteButtonClickHandler(Position position) {
				_position = position;
			}

			@Override
			public void onClick(View v) {
				try {
					onDeleteButtonClicked(_position);
				} catch (DialogMaker.DialogMakerException e) {
					Analytics.reportException(e);
				}
			}
		}

		private class HeaderViewHolder {
			public TextView txtTitle;

			public HeaderViewHolder(View row) {
				txtTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
			}
		}

		private class HeaderLayoutListener
				implements
					View.OnLayoutChangeListener {
			private View _row;

			public HeaderLayoutListener(View row) {
				_row = row;
			}

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				_row.removeOnLayoutChangeListener(this);
				// Stored on the fragment so that SectionController can use it as a clamp offset.
				mHeaderHeight = bottom - top;
				d("header height=" + mHeaderHeight);
			}
		}

		/**
		 * Holder for the two handle icons; the drag icon id is also the drag handle id given to
		 * SectionController.
		 */
		private class DragHolder {
			public ImageView icDelete;
			public ImageView icDrag;

			public DragHolder(View row) {
				icDelete = (ImageView) row.findViewById(R.id.icDelete);
				icDrag = (ImageView) row.findViewById(R.id.icDrag);
			}
		}

		private class ListRowDragViewHolder extends DragHolder {
			public TextView txtLbl;

			public ListRowDragViewHolder(View row) {
				super(row);
				txtLbl = (TextView) row.findViewById(R.id.txtLbl);
			}

		}
	}

	/**
	 * Carries the merchandise type from the first dialog and the display type from the second, and
	 * asks the document to create the position only when clicked.
	 */
	private class OnButtonClickListener implements View.OnClickListener {
		private final Merchandise.Type _merchType;
		private final DisplayType _displayType;

		public OnButtonClickListener(Merchandise.Type merchType, DisplayType displayType) {
			_merchType = merchType;
			_displayType = displayType;
		}

		@Override
		public void onClick(View v) {
			mFloatingActionsMenu.collapse();
			Position position = mSIDocument.createPosition(_merchType,
					_displayType);
			// Sets the inherited edit-mode flag to true for a new position, while a row click sets
			// it to false before opening an editor.
			isInEditMode(true);
			onDialogPositionSelected(position);
		}
	}

	/**
	 * Copies the flow id and the document reference at construction; the field initializers run
	 * after the super constructor, inside the enclosing fragment.
	 */
	public class EventPositionListChanged extends EventBase {
		private final int flowId = PositionsListFragment.this.getFlowId();
		private final SIDocument document = PositionsListFragment.this.getDocument();

		public EventPositionListChanged() {
			super(PositionsListFragment.this);
		}

		public int getFlowId() {
			return flowId;
		}

		public SIDocument getDocument() {
			return document;
		}
	}

	/**
	 * Keeps drags inside their section: the divider row can't be picked up, the float view gets a
	 * background that depends on its section, and its position is clamped against the divider and
	 * the section titles.
	 */
	private class SectionController extends DragSortController {

		/**
		 * Height of the first float view, reused to restore the size during later drags; -1 until
		 * the first drag.
		 */
		private int origHeight = -1;
		/**
		 * Row where the current drag started, compared with the divider row to choose the clamp
		 * rule.
		 */
		private int mPos;
		/**
		 * Largest divider top seen during the current drag; reset to 0 whenever a new float view
		 * is created.
		 */
		private int mDivTop;
		DragSortListView mDslv;

		public SectionController(DragSortListView dslv) {
			// Rows are dragged by the view with the icDrag id, and removing rows by gesture is
			// turned off.
			super(dslv, R.id.icDrag, 0, 0);
			setRemoveEnabled(false);
			mDslv = dslv;
		}

		@Override
		public boolean startDrag(int position, int deltaX, int deltaY) {
			// The base class, which starts the drag, is only called in reorder mode.
			if (!isInReorderMode()) {
				return true;
			} else {
				return super.startDrag(position, deltaX, deltaY);
			}
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = super.dragHandleHitPosition(ev);
			// -1 means no drag, so the divider row can never be picked up.
			if (res == mSectionDivPosition) {
				return -1;
			}
			return res;
		}

		@Override
		public View onCreateFloatView(int position) {
			mPos = position;
			mDivTop = 0;
			View v = getAdapter().getView(position, null, mDslv);
			// Rows above the divider get the first section background and rows below get the
			// second; 10000 is the top of the drawable level range.
			if (position < mSectionDivPosition) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_handle_section1));
			} else {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_handle_section2));
			}
			v.getBackground().setLevel(10000);
			return v;
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint,
				Point touchPoint) {
			final int first = mDslv.getFirstVisiblePosition();
			final int lvDivHeight = mDslv.getDividerHeight();

			if (origHeight == -1) {
				origHeight = floatView.getHeight();
			}

			// getChildAt works on visible children, so the divider's row index is offset by the
			// first visible row. When the divider is off screen this gives null and no clamping is
			// done.
			View div = mDslv.getChildAt(mSectionDivPosition - first);

			// Puts back the recorded height when the touch is in the right half of the list.
			if (touchPoint.x > mDslv.getWidth() / 2) {
				ViewGroup.LayoutParams lp = floatView.getLayoutParams();
				lp.height = origHeight;
				floatView.setLayoutParams(lp);
			}

			if (div != null) {
				// Example for rows above the divider: with the divider top at 400, a divider
				// height of 2 and a float view 80 high, the float view's top can go no lower than
				// 318.
				if (mPos > mSectionDivPosition) {
					// don't allow floating View to go above
					// section divider
					final int limit = div.getBottom() + lvDivHeight
							+ mHeaderHeight;
					// For rows below the divider the upper limit also skips the products title,
					// using the measured header height.
					if (floatPoint.y < limit) {
						floatPoint.y = limit;
					}
				} else {
					// don't allow floating View to go above header
					if (floatPoint.y < mHeaderHeight) {
						floatPoint.y = mHeaderHeight;
					} else {
						// don't allow floating View to go below
						// section divider
						final int dt = div.getTop();
						// Keeps the largest divider top seen during this drag, so the lower limit
						// never moves up while the drag lasts.
						if (dt > mDivTop) {
							mDivTop = dt;
						}
						final int limit = mDivTop - lvDivHeight
								- floatView.getHeight();
						if (floatPoint.y > limit) {
							floatPoint.y = limit;
						}
					}

				}
			}
		}

		@Override
		public void onDestroyFloatView(View floatView) {

		}
	}

	/**
	 * Removes the position once the user confirms and rebuilds the list. The document-changed
	 * event for edits made in reorder mode is posted when that mode is left through the settings
	 * button.
	 */
	private class ConfirmRemovePositionClickhandler implements View.OnClickListener {
		private Position _position;

		public ConfirmRemovePositionClickhandler(Position position) {
			_position = position;
		}

		@Override
		public void onClick(View v) {
			getDocument().removePosition(_position);
			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Bus subscriber holding the handlers for results from the editor fragments. Each handler
	 * first checks that the event belongs to this screen, then changes the document, rebuilds the
	 * adapter and posts a document-changed event.
	 */
	private class PositionsListFragmentEventReciever {

		@Subscribe
		public void onEventShouldAddPositions(
				UpdateEmptyPositionFragment.EventPositionUpdated event) {
			// Update events are matched by flow id rather than by document; this handler does not
			// touch the document and only refreshes the list and notifies listeners.
			if (getFlowId() == event.getFlowId()) {
				Log.d(TAG, "the cost is " + event.getPosition().getCost());
				getAdapter().notifyDataSetChanged();
				notifyDocumentChanged(getDocument());
			}
		}

		@Subscribe
		public void onEventShouldAddPositions(
				PositionFromCatalogListFragment.EventShouldAddPositions event) {
			SIDocument document = getDocument();
			if (event.document.equals(document)) {
				// Each catalog entry picked becomes a new Position passed to updatePosition.
				for (Catalog catalog : event.catalogs) {
					document.updatePosition(new Position(catalog));
				}
				getAdapter().notifyDataSetChanged();
				notifyDocumentChanged(document);
			}
		}

		@Subscribe
		public void onEventShouldUpdateTextposition(
				UpdateTextpositionOverviewFragment.EventShouldUpdateTextposition event) {
			SIDocument document = getDocument();
			if (event.document.equals(document)) {
				// Edited text positions go through updatePosition, while the creation handlers
				// below call addPosition.
				document.updatePosition(event.position);
				getAdapter().notifyDataSetChanged();
				notifyDocumentChanged(document);
			}
		}

		@Subscribe
		public void onEventShouldAddPosition(
				CreateEmptyPositionFragment.EventShouldAddPosition event) {
			SIDocument document = getDocument();
			if (event.document.equals(document)) {
				// The new position from the empty position editor is added to the document here,
				// after the document equality check.
				document.addPosition(event.position);
				getAdapter().notifyDataSetChanged();
				notifyDocumentChanged(document);
			}
		}

		@Subscribe
		public void onEventShouldAddTextposition(
				CreateTextpositionOverviewFragment.EventShouldAddTextposition event) {
			SIDocument document = getDocument();
			if (event.document.equals(document)) {
				document.addPosition(event.position);
				getAdapter().notifyDataSetChanged();
				notifyDocumentChanged(document);
			}
		}
	}

}
