/*
 * Shows the user's favorite addresses in a list in which house and work entries always occupy the
 * first two rows, with placeholders when none are saved. onResume and EventUpdateDisplay call
 * reloadFavorites, which starts a FavoritesRefreshTask. Its result comes back through
 * onProgressFinished to showFavorites, which filters, reorders and redraws the adapter's list.
 * Tapping a placeholder opens address search with its text, and tapping a real address opens a
 * context menu for editing or removing it. The static suggestState outlives view recreation, so
 * onViewCreated can reopen an unfinished search.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import app.ui.binding.FavoriteAddressBinding;

import java.util.List;

import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.DisplayAddress;
import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.NullAddress;
import lime.taxi.key.lib.ngui.address.adapter.FavoriteAddressListAdapter;
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.suggest.SearchModeOne;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.service.background.FavoritesRefreshTask;
import lime.taxi.key.lib.utils.AddressLabels;

public class frmFavoriteAddress extends AbstractBaseFragment {
    private FavoriteAddressBinding binding;

    private AddressProvider addressProvider;
    /**
     * Set by openSearch and cleared in onDestroyView unless keepSuggestState is set; when non-null
     * in onViewCreated, the search reopens with the provider's current query.
     */
    public static StateSuggestShowed suggestState;
    /**
     * One-shot flag that onDestroyView reads and then always resets to false, so it preserves
     * suggestState for only one view teardown.
     */
    public static boolean keepSuggestState;
    private FavoriteAddressListAdapter adapter;

    /**
     * Builds a placeholder NullAddress whose display shows the given name and text, with a work
     * icon, a home icon or a generic place icon depending on which label the name matches.
     */
    private Address createNamedAddress(final String name, final String text) {
        return new NullAddress() {
            private Integer getIconRes() {
                if (AddressLabels.isWorkAddress(name))
                    return R.drawable.ic_work_grey600_24dp;

                if (AddressLabels.isHouseAddress(name))
                    return R.drawable.ic_home_grey600_24dp;

                return R.drawable.ic_place_grey600_24dp;
            }

            @Override
            public DisplayAddress getDisplayAddress() {
                return new DisplayAddress(getIconRes(), name, text, "", "");
            }
        };
    }

    /**
     * Used by the favorite-delete menu item: adds a history record built from the address, removes
     * an equal record, then starts an asynchronous reload so the list reflects the provider's new
     * state.
     */
    private void addToFavorites(Address address) {
        AddressHistoryProvider.getInstance().add(new HistoryAddressRec(address));
        AddressHistoryProvider.getInstance().remove(new HistoryAddressRec(address));
        reloadFavorites();
    }

    /**
     * Prefills search with the address's display text; for a placeholder this is its add-house or
     * add-work prompt text.
     */
    private void startEdit(Address address) {
        address.getDisplayAddress().getText();
        openSearch(address.getDisplayAddress().getText());
    }

    /**
     * Kotlin lambdas need a Unit return type, so this wrapper and the ones below return null after
     * doing the work.
     */
    private Unit dispatchAddressClick(Address address, View view) {
        onAddressTapped(address, view);
        return null;
    }

    private Unit onAddClick() {
        startAddFavorite();
        return null;
    }

    private Unit onBackClick() {
        popBackStack();
        return null;
    }

    private void startAddFavorite() {
        openSearch(null);
    }

    /**
     * Asynchronous: the list is only updated when onProgressFinished receives this task back.
     */
    private void reloadFavorites() {
        FavoritesRefreshTask task = new FavoritesRefreshTask();
        startTrackedTask(task);
    }

    /**
     * Debounced clicks: the add button opens an empty search and the back row pops this fragment.
     */
    private void bindClickListeners(View root) {
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(root.findViewById(R.id.btnAdd), () -> onAddClick());
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(root.findViewById(R.id.llBack), () -> onBackClick());
    }

    /**
     * Marks the search as open so that a recreated view reopens it; a null name clears the query
     * for a new favorite, and any other value becomes the query.
     */
    private void openSearch(String name) {
        suggestState = new StateSuggestShowed(-1);

        if (name == null)
            addressProvider.clearQuery();
        else
            addressProvider.setQuery(name);

        addFragment(addressProvider.createFragment("favorite_address", new SearchModeOne("ident_favorite")));
    }

    /**
     * Starts with house and work placeholders and replaces each with a record whose display text
     * matches its label, the last match winning. It then moves home to index 0 and work to index
     * 1, mutating and returning the same list. Example: [A, Work, B, Home] becomes [A, Work, B],
     * then [Home, A, Work, B], then [Home, A, B], then [Home, Work, A, B]. An empty list becomes
     * the two placeholders, because removing a placeholder that is not in the list changes
     * nothing.
     */
    private List<HistoryAddressRec> orderWithHomeAndWork(List<HistoryAddressRec> selected) {
        HistoryAddressRec home = new HistoryAddressRec(createNamedAddress(getString(R.string.addr_descr_house),
                getString(R.string.addr_descr_house_add))) {
            @Override
            public DisplayAddress toDisplayAddress() {
                // The placeholder reports the house label as its display text, so
                // onCreateContextMenu recognises it as the house row, and its NullAddress type
                // keeps the edit item hidden.
                return new DisplayAddress(getAddress().getDisplayAddress(), false, false, getString(R.string.addr_descr_house));
            }
        };

        HistoryAddressRec work = new HistoryAddressRec(createNamedAddress(getString(R.string.addr_descr_work),
                getString(R.string.addr_descr_work_add))) {
            @Override
            public DisplayAddress toDisplayAddress() {
                return new DisplayAddress(getAddress().getDisplayAddress(), false, false, getString(R.string.addr_descr_work));
            }
        };

        for(HistoryAddressRec addressRec: selected) {
            if (AddressLabels.isHouseAddress(addressRec.toDisplayAddress().getText())) {
                home = addressRec;
            }

            if (AddressLabels.isWorkAddress(addressRec.toDisplayAddress().getText())) {
                work = addressRec;
            }
        }

        selected.remove(home);
        selected.add(0, home);

        selected.remove(work);
        selected.add(1, work);

        return selected;
    }

    /**
     * Refills the adapter's own item list in place, so the adapter sees the new rows without
     * receiving a new list; records not marked favorited are skipped, and each kept one is copied
     * with both flags set to false.
     */
    private void showFavorites(List<HistoryAddressRec> unsorted) {
        List<HistoryAddressRec> addresses = adapter.getItems();
        addresses.clear();

        for(HistoryAddressRec addressRec: unsorted) {
            if (!addressRec.toDisplayAddress().isFavorited()) continue;

            HistoryAddressRec addr = new HistoryAddressRec(addressRec.getAddress(),addressRec.getText(), false, false);
            addresses.add(addr);
        }

        List<HistoryAddressRec> list = orderWithHomeAndWork(addresses);

        // Needed because the list was mutated directly rather than through the adapter.
        adapter.notifyDataSetChanged();

        if (list.size() > 0) {
            binding.emptyText.setVisibility(View.GONE);
        }
        else {
            binding.emptyText.setVisibility(View.VISIBLE);
        }
    }

    public String getTitle() {
        return getString(R.string.address_favorite);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null) {
            return super.onContextItemSelected(item);
        }

        // The menu position indexes the adapter's items in displayed order, so it matches the row
        // that was long-pressed.
        int i = info.position;
        List<HistoryAddressRec> addresses = adapter.getItems();
        HistoryAddressRec addressRec = addresses.get(i);

        if (item.getItemId() == R.id.menu_pre_favorite_delete) {
            addToFavorites(addressRec.getAddress());
        }

        // startEdit sets the query to the display text and opens search; the query is then
        // replaced with the record's own text and the record is added back to history.
        if (item.getItemId() == R.id.menu_pre_edit) {
            startEdit(addressRec.getAddress());
            addressProvider.setQuery(addressRec.getText());
            AddressHistoryProvider.getInstance().add(addressRec);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Placeholders go straight to search; any real address opens the context menu anchored on the
     * tapped row, which requires the registerForContextMenu call in onCreateView.
     */
    public void onAddressTapped(Address address, View view) {
        if (address instanceof NullAddress) {
            startEdit(address);
        } else {
            getActivity().openContextMenu(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FavoriteAddressBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        bindClickListeners(root);

        // The provider is fetched here, before onViewCreated and openSearch use it.
        addressProvider = getService().getSettings().getAddressProvider();

        adapter = new FavoriteAddressListAdapter(getContext(), this::onAddressClick);
        binding.favoriteList.setAdapter(adapter);

        registerForContextMenu(binding.favoriteList);

        binding.toolbar.titleText.setText(getTitle());

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (!keepSuggestState) {
            suggestState = null;
        }

        keepSuggestState = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in the search fragment appear.
        reloadFavorites();
    }

    /**
     * The context menu hides the generic delete item. Edit is made visible only for a real,
     * non-placeholder address whose text matches the house or work label. Favorite-delete is made
     * visible only for a real address whose row view is a ListItemWidget.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;

        List<HistoryAddressRec> addresses = adapter.getItems();
        HistoryAddressRec addressRec = addresses.get(index);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_context_pre, menu);
        menu.findItem(R.id.menu_pre_delete).setVisible(false);

        if (AddressLabels.isHouseAddress(addressRec.toDisplayAddress().getText()) ||
                AddressLabels.isWorkAddress(addressRec.toDisplayAddress().getText())) {
            if (!(addressRec.getAddress() instanceof NullAddress)) {
                menu.findItem(R.id.menu_pre_edit).setVisible(true);
            }
        }
        if (addressRec.getAddress() instanceof NullAddress || !(info.targetView instanceof ListItemWidget)) {
        } else {
            menu.findItem(R.id.menu_pre_favorite_delete).setVisible(true);
        }
    }

    // Event handlers
    public void onEventMainThread(EventUpdateDisplay event) {
        // EventBus delivers this on the main thread, so the reload can start directly.
        reloadFavorites();
    }

    // Lifecycle and state management
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Consumes any sticky map-display event so it is not delivered again later.
        frmFromMap.EventUpdateDisplayFromMap mapDisplay = EventBus.getDefault().getStickyEvent(frmFromMap.EventUpdateDisplayFromMap.class);
        if (mapDisplay != null) {
            EventBus.getDefault().removeStickyEvent(mapDisplay);
        }

        if (suggestState != null) {
            String query = addressProvider.getQuery();
            openSearch(query);
        }
    }

    @Override
    protected void onProgressFinished(int id, Runnable data) {
        if (data instanceof FavoritesRefreshTask) {
            List<HistoryAddressRec> addresses = ((FavoritesRefreshTask) data).lastAddresses;
            showFavorites(addresses);
        }

        super.onProgressFinished(id, data);
    }

    /**
     * Adapter click callback passed in onCreateView.
     */
    public Unit onAddressClick(Address address, View view) {
        dispatchAddressClick(address, view);
        return null;
    }

}
