/*
 * Shows the modules of the template for the "widgetId" argument as a flat list in the template's
 * own order, indenting each row by how many folders contain it. Adding, editing, deleting and
 * moving all go through Template and then changed(), which rebuilds the adapter and redraws the
 * preview; the hosting activity must be a MainConfiguration. Folder membership is by key: a
 * module's parent key names its container's folder key, and a new folder takes its own key as its
 * folder key.
 */
package org.qualevik.zwlib.config;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.ViewIds;
import org.qualevik.zwlib.templates.Module;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * The widget's modules in tree order, folder contents indented under their folder. The menu adds
 * modules; a module's context menu edits, deletes and moves it.
 */
public class ModuleListFragment extends ListFragment {
    public static final int MENU_ADD_TEXT = IdRes.menu_add_text;
    public static final int MENU_ADD_TTFICONSET = IdRes.menu_add_ttficonset;
    public static final int MENU_ADD_FOLDER = IdRes.menu_add_folder;
    public static final int MENU_MOVEUP = IdRes.menu_moveup;
    public static final int MENU_MOVEDOWN = IdRes.menu_movedown;
    public static final int MENU_EDIT = IdRes.menu_edit;
    public static final int MENU_DELETE = IdRes.menu_delete;
    public static final int MENU_MOVEINTO = IdRes.menu_massmove;

    /**
     * Read once in onCreate. Every Template lookup below goes through it.
     */
    private int widgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widgetId = getArguments().getInt("widgetId");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.config_modulelist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so changes made in ModuleEditorFragment show up
        // when the user comes back to this list.
        refresh();
    }

    private Template getTemplate() {
        return WidgetRegistry.getInstance(getActivity()).getTemplate(widgetId);
    }

    private void refresh() {
        List<Module> modules = getTemplate().getModules();
        // Maps folder key to module for the depth walk. A parent key with no entry ends the walk,
        // which is how top-level modules get depth 0.
        final HashMap<String, Module> byKey = new HashMap<String, Module>();
        for (Module module : modules) {
            byKey.put(module.getFolderKey(), module);
        }
        setListAdapter(new ArrayAdapter<Module>(getActivity(), 0, modules) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(LayoutIds.config_modulelist_item, parent, false);
                Module module = getItem(position);
                int depth = 0;
                // Climbs through parents until a key is unknown: a module inside folder B, which
                // is inside folder A, gets depth 2.
                for (Module up = byKey.get(module.getParentKey()); up != null; up = byKey.get(up.getParentKey())) {
                    depth++;
                }
                // Left padding is (8 + 24 * depth) dp converted to pixels. For example, depth 2
                // gives 56 dp, which is 112 px at density 2.
                row.setPadding((int) ((8 + 24 * depth) * getResources().getDisplayMetrics().density), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
                ((TextView) row.findViewById(IdRes.title)).setText(module.getName());
                ((TextView) row.findViewById(IdRes.summary)).setText(getString(typeName(module.getType())));
                return row;
            }
        });
    }

    private static int typeName(String type) {
        // Any type other than folder or ttficonset is labelled as text.
        return "folder".equals(type) ? StringRes.module_type_folder : "ttficonset".equals(type) ? StringRes.module_type_ttficonset : StringRes.module_type_text;
    }

    private void changed() {
        refresh();
        ((MainConfiguration) getActivity()).refreshPreview();
    }

    private void openEditor(Module module) {
        ((MainConfiguration) getActivity()).openFragment(ModuleEditorFragment.class, module, null, false, "moduleeditor", null, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list position is also the template module index, because the adapter shows
        // getModules() in the same order.
        openEditor(getTemplate().getModule(position));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(ViewIds.modulelist_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String type = item.getItemId() == MENU_ADD_TEXT ? "text" : item.getItemId() == MENU_ADD_TTFICONSET ? "ttficonset" : item.getItemId() == MENU_ADD_FOLDER ? "folder" : null;
        if (type == null) {
            return super.onOptionsItemSelected(item);
        }
        // A new module gets a random UUID. Its defaults are committed before addModule, so that
        // refresh and the preview already find its name and type.
        Module module = new Module(getTemplate(), UUID.randomUUID().toString());
        // The defaults are position 10,10, size 100 by 40, module_size 24 and opaque white. An
        // iconset module starts with the text "a" and other types with their type label; a folder
        // stores its own key as its folder key, so that children can name it.
        module.getPreferences().edit().putString("module_type", type).putString("module_name", getString(typeName(type)))
                .putString("module_text", "ttficonset".equals(type) ? "a" : getString(typeName(type)))
                .putInt("module_x", 10).putInt("module_y", 10).putInt("module_width", 100).putInt("module_height", 40)
                .putInt("module_size", 24).putInt("module_color", 0xffffffff)
                .putString("module_folderkey", "folder".equals(type) ? module.getKey() : null).commit();
        getTemplate().addModule(module);
        changed();
        openEditor(module);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(ViewIds.modulelist_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Template template = getTemplate();
        final Module module = template.getModule(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        // findModule gives null when no module has the parent key, and that null is passed on to
        // getChildren.
        List<Module> siblings = template.getChildren(findModule(module.getParentKey()));
        int index = siblings.indexOf(module);
        if (item.getItemId() == MENU_EDIT) {
            openEditor(module);
        } else if (item.getItemId() == MENU_DELETE) {
            template.removeModule(module);
        } else if (item.getItemId() == MENU_MOVEUP && index > 0) {
            // Both moves pass the two neighbours in list order, earlier one first. A move past
            // either end of the siblings matches no branch and falls through to super with nothing
            // changed.
            template.moveModule(siblings.get(index - 1), module, false);
        } else if (item.getItemId() == MENU_MOVEDOWN && index < siblings.size() - 1) {
            template.moveModule(module, siblings.get(index + 1), false);
        } else if (item.getItemId() == MENU_MOVEINTO) {
            // This only opens the chooser. changed() below runs now, and again after a folder is
            // picked.
            chooseFolder(module);
        } else {
            return super.onContextItemSelected(item);
        }
        changed();
        return true;
    }

    /**
     * A linear scan over all modules by folder key. It returns null when nothing matches,
     * including for a null key.
     */
    private Module findModule(String key) {
        for (Module module : getTemplate().getModules()) {
            if (module.getFolderKey().equals(key)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Offers the top level and every folder that isn't the module or inside it.
     */
    private void chooseFolder(final Module module) {
        final List<Module> folders = new ArrayList<Module>();
        List<String> names = new ArrayList<String>();
        names.add(getString(StringRes.module_toplevel));
        for (Module folder : getTemplate().getModules()) {
            Module up = folder;
            // Walks up from each candidate. Reaching the module means the candidate is the module
            // itself or lies inside it, and moving there would make a loop, so such folders are
            // left out.
            while (up != null && up != module) {
                up = findModule(up.getParentKey());
            }
            if (folder.isFolder() && up == null) {
                folders.add(folder);
                names.add(folder.getName());
            }
        }
        new AlertDialog.Builder(getActivity()).setTitle(StringRes.module_movetofolder)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entry 0 is the top level, so folders is read at which - 1, and the last
                        // argument is true only when a folder was chosen.
                        getTemplate().moveModule(module, which == 0 ? null : folders.get(which - 1), which > 0);
                        changed();
                    }
                }).show();
    }
}
