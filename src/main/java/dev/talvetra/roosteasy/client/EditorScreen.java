/*
 * Keeps an editable list of chicken specs parsed from a JSON string, shown as a paged button list
 * on the left and a form of text boxes on the right for the selected entry. The constructor parses
 * the JSON into the list. init lays out the widgets and calls fillForm to copy the selected spec
 * into the boxes. Selecting, paging, adding and resizing each first call tryCommitCurrentSilently,
 * which rebuilds a spec from the box values through commitForm and writes it back at the selected
 * index. Save and Validate commit, then send the whole list to the server, whose answers arrive
 * through replaceFromServer and applyServerResult. Item and chicken boxes offer Tab completion,
 * and dropped PNG files are copied into the textures directory and named in the file boxes.
 */
package dev.talvetra.roosteasy.client;

import dev.talvetra.roosteasy.ChickenSpec;
import dev.talvetra.roosteasy.ConfigDocument;
import dev.talvetra.roosteasy.Generator;
import dev.talvetra.roosteasy.RecNetwork;
import dev.talvetra.roosteasy.RoostEasyChickens;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EditorScreen extends Screen {
    /**
     * Number of list buttons per page: page p shows indices p*8 to p*8+7, so page 1 holds entries
     * 8 to 15. The list always reserves room for all eight slots, and the paging buttons sit below
     * that space.
     */
    private static final int PAGE_SIZE = 8;
    private final List<ChickenSpec> chickens = new ArrayList<>();
    /**
     * Maps each autocomplete box to the full value its responder last found, or null when there is
     * none; keyPressed writes it into the box on Tab.
     */
    private final Map<EditBox, String> autoFull = new HashMap<>();
    /**
     * Index into chickens of the entry shown in the form, or -1 when none; while the list is
     * non-empty the code keeps it within 0..size-1.
     */
    private int selected = -1;
    private int page = 0;
    /**
     * Text of the bottom line in render; statusOk picks green (true) or red (false) for it.
     */
    private String status;
    private boolean statusOk = true;
    private EditBox idBox, nameBox, tierBox, outputBox, countBox, parent1Box, parent2Box, breedTimeBox, breedSeedBox;
    private EditBox copyTimeBox, copySeedBox, roostTimeBox, roostSeedBox, textureFromBox, itemFileBox, mobFileBox, eggTimeBox;
    private Button copyToggleButton;
    private Button enabledToggleButton;
    /**
     * Values of the two toggle buttons, which have no text box; fillForm loads them from the spec,
     * the buttons flip them, and commitForm writes them out.
     */
    private boolean copyEnabled = true;
    private boolean enabled = true;

    public EditorScreen(String json, String status) {
        super(Component.translatable("gui.roost_easy_chickens.editor.title"));
        // A null status becomes an empty string; loadJson may then replace it with a parse error.
        this.status = status == null ? "" : status;
        loadJson(json);
    }

    /**
     * The parse runs before clear, so malformed JSON leaves the current list and selection
     * unchanged and only sets a red status.
     */
    private void loadJson(String json) {
        try {
            ConfigDocument doc = ConfigDocument.parse(json);
            chickens.clear();
            chickens.addAll(doc.chickens());
            // Clamps the old selection into the new list: -1 becomes 0, and 5 with three chickens
            // becomes 2.
            if (!chickens.isEmpty()) selected = Math.max(0, Math.min(selected < 0 ? 0 : selected, chickens.size() - 1));
            else selected = -1;
        } catch (Throwable t) { status = "Invalid JSON: " + safe(t); statusOk = false; }
    }

    @Override
    protected void init() {
        // init runs on open and on every rebuildWidgets and resize, so old widgets and the
        // suggestions keyed by the old boxes are dropped first.
        clearWidgets();
        autoFull.clear();
        int margin = 14;
        int left = margin;
        // The list takes a quarter of the width, limited to 145..190. At width 640: listWidth 160,
        // formLeft 192, formWidth max(330, 434) = 434, colWidth (434-14)/2 = 210.
        int listWidth = Math.min(190, Math.max(145, this.width / 4));
        int gap = 18;
        int formLeft = left + listWidth + gap;
        int formWidth = Math.max(330, this.width - formLeft - margin);
        int colGap = 14;
        int colWidth = Math.max(150, (formWidth - colGap) / 2);
        int rightColLeft = formLeft + colWidth + colGap;
        int top = 52;
        // Fits eight form rows into the height, limited to 27..36 pixels; at height 360 it is
        // (360-103)/8 = 32.
        int rowHeight = Math.max(27, Math.min(36, (this.height - 103) / 8));
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE; i++) {
            int index = start + i;
            // The last page may hold fewer than eight entries, so the loop stops at the end of the
            // list.
            if (index >= chickens.size()) break;
            ChickenSpec spec = chickens.get(index);
            String mark = index == selected ? "▶ " : "";
            String disabled = spec.enabled() ? "" : " [OFF]";
            // A label reads like "▶ Name [T2] [OFF]". The lambda captures this pass's index, so
            // each button selects its own entry.
            addRenderableWidget(Button.builder(Component.literal(mark + spec.name() + " [T" + spec.tier() + "]" + disabled), b -> {
                // The current form is written back before switching. If it fails to parse, the
                // error shows in the status line and the form stays as it is.
                if (!tryCommitCurrentSilently()) return;
                selected = index;
                fillForm();
                rebuildWidgets();
            }).bounds(left, top + i * 26, listWidth, 21).build());
        }
        int bottomY = top + PAGE_SIZE * 26 + 4;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            // Paging does not change selected, so the commit writes back the selected entry even
            // when it lies on another page.
            if (page > 0 && tryCommitCurrentSilently()) { page--; rebuildWidgets(); }
        }).bounds(left, bottomY, 36, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.roost_easy_chickens.button.new"), b -> addNew()).bounds(left + 41, bottomY, listWidth - 82, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            // Moves forward only while the next page has an entry: with exactly 8 chickens,
            // (0+1)*8 < 8 fails and the view stays on page 0.
            if ((page + 1) * PAGE_SIZE < chickens.size() && tryCommitCurrentSilently()) { page++; rebuildWidgets(); }
        }).bounds(left + listWidth - 36, bottomY, 36, 20).build());

        // The last argument caps the characters a box accepts, so the tier box takes at most two
        // characters, e.g. up to 99.
        idBox = box(formLeft, top, colWidth, "gui.roost_easy_chickens.field.id", 80, AutoKind.NONE);
        nameBox = box(formLeft, top + rowHeight, colWidth, "gui.roost_easy_chickens.field.name", 120, AutoKind.NONE);
        tierBox = box(formLeft, top + rowHeight * 2, colWidth, "gui.roost_easy_chickens.field.tier", 2, AutoKind.NONE);
        outputBox = box(formLeft, top + rowHeight * 3, colWidth, "gui.roost_easy_chickens.field.output_item", 160, AutoKind.ITEM);
        countBox = box(formLeft, top + rowHeight * 4, colWidth, "gui.roost_easy_chickens.field.output_count", 3, AutoKind.NONE);
        parent1Box = box(formLeft, top + rowHeight * 5, colWidth, "gui.roost_easy_chickens.field.parent1", 100, AutoKind.CHICKEN);
        parent2Box = box(formLeft, top + rowHeight * 6, colWidth, "gui.roost_easy_chickens.field.parent2", 100, AutoKind.CHICKEN);
        eggTimeBox = box(formLeft, top + rowHeight * 7, colWidth, "gui.roost_easy_chickens.field.egg_time", 8, AutoKind.NONE);

        breedTimeBox = box(rightColLeft, top, colWidth, "gui.roost_easy_chickens.field.breeding_time", 8, AutoKind.NONE);
        breedSeedBox = box(rightColLeft, top + rowHeight, colWidth, "gui.roost_easy_chickens.field.breeding_seed", 2, AutoKind.NONE);
        copyTimeBox = box(rightColLeft, top + rowHeight * 2, colWidth, "gui.roost_easy_chickens.field.copy_time", 8, AutoKind.NONE);
        copySeedBox = box(rightColLeft, top + rowHeight * 3, colWidth, "gui.roost_easy_chickens.field.copy_seed", 2, AutoKind.NONE);
        roostTimeBox = box(rightColLeft, top + rowHeight * 4, colWidth, "gui.roost_easy_chickens.field.roost_time", 8, AutoKind.NONE);
        roostSeedBox = box(rightColLeft, top + rowHeight * 5, colWidth, "gui.roost_easy_chickens.field.roost_seed", 2, AutoKind.NONE);
        textureFromBox = box(rightColLeft, top + rowHeight * 6, colWidth, "gui.roost_easy_chickens.field.texture_from", 100, AutoKind.CHICKEN);
        // The texture-file row sits below eight rows: eight left-column fields, while the right
        // column uses seven.
        int fileTop = top + rowHeight * 8 + 2;
        int fileWidth = Math.max(145, (formWidth - colGap) / 2);
        itemFileBox = box(formLeft, fileTop, fileWidth, "gui.roost_easy_chickens.field.item_png", 120, AutoKind.NONE);
        mobFileBox = box(formLeft + fileWidth + colGap, fileTop, fileWidth, "gui.roost_easy_chickens.field.mob_png", 120, AutoKind.NONE);

        // Puts the action buttons 40 pixels under the file row, but never lower than 31 pixels
        // above the bottom edge.
        int buttonTop = Math.min(this.height - 31, fileTop + 40);
        // A toggle changes only the screen field and its label; the spec sees the change on the
        // next commit.
        enabledToggleButton = addRenderableWidget(Button.builder(enabledToggleText(), b -> {
            enabled = !enabled;
            b.setMessage(enabledToggleText());
        }).bounds(formLeft, buttonTop, 86, 21).build());
        copyToggleButton = addRenderableWidget(Button.builder(copyToggleText(), b -> {
            copyEnabled = !copyEnabled;
            b.setMessage(copyToggleText());
        }).bounds(formLeft + 91, buttonTop, 82, 21).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.roost_easy_chickens.button.save"), b -> save()).bounds(formLeft + 178, buttonTop, 66, 21).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.roost_easy_chickens.button.delete"), b -> deleteSelected()).bounds(formLeft + 249, buttonTop, 66, 21).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.roost_easy_chickens.button.validate"), b -> validateCurrent()).bounds(formLeft + 320, buttonTop, 66, 21).build());
        // Reload sends a bare action without committing, so unsaved form edits are not part of it.
        addRenderableWidget(Button.builder(Component.translatable("gui.roost_easy_chickens.button.reload"), b -> PacketDistributor.sendToServer(new RecNetwork.ActionPayload("reload"))).bounds(formLeft + 391, buttonTop, 66, 21).build());
        // The Close button moves left on narrow screens so it stays within width-80.
        addRenderableWidget(Button.builder(Component.translatable("gui.roost_easy_chickens.button.close"), b -> onClose()).bounds(Math.min(formLeft + 462, this.width - 80), buttonTop, 66, 21).build());
        // Runs last because it writes into the boxes just created.
        fillForm();
    }

    private EditBox box(int x, int y, int w, String labelKey, int max, AutoKind kind) {
        Component hint = Component.translatable(labelKey);
        // The box starts 11 pixels below y so render can draw its label at y, above it; the same
        // key serves as the empty-box hint.
        EditBox b = new EditBox(this.font, x, y + 11, w, 19, hint);
        b.setMaxLength(max);
        b.setHint(hint);
        addRenderableWidget(b);
        if (kind != AutoKind.NONE) setupAutocomplete(b, kind);
        return b;
    }

    private void fillForm() {
        // Before init the boxes do not exist yet, so there is nothing to fill.
        if (idBox == null) return;
        if (selected >= 0 && selected < chickens.size()) {
            ChickenSpec c = chickens.get(selected);
            idBox.setValue(c.shortId());
            nameBox.setValue(c.name());
            tierBox.setValue(String.valueOf(c.tier()));
            outputBox.setValue(c.outputItem());
            countBox.setValue(String.valueOf(c.outputCount()));
            // Missing parents and texture files are shown as empty boxes; commitForm leaves blank
            // ones out again.
            parent1Box.setValue(c.parent1() == null ? "" : c.parent1());
            parent2Box.setValue(c.parent2() == null ? "" : c.parent2());
            eggTimeBox.setValue(String.valueOf(c.eggTime()));
            breedTimeBox.setValue(String.valueOf(c.breedingTime()));
            breedSeedBox.setValue(String.valueOf(c.breedingSeedTier()));
            copyTimeBox.setValue(String.valueOf(c.copyTime()));
            copySeedBox.setValue(String.valueOf(c.copySeedTier()));
            roostTimeBox.setValue(String.valueOf(c.roostTime()));
            roostSeedBox.setValue(String.valueOf(c.roostSeedTier()));
            textureFromBox.setValue(c.textureFrom());
            itemFileBox.setValue(c.textureItemFile() == null ? "" : c.textureItemFile());
            mobFileBox.setValue(c.textureMobFile() == null ? "" : c.textureMobFile());
            copyEnabled = c.copyEnabled();
            enabled = c.enabled();
            if (copyToggleButton != null) copyToggleButton.setMessage(copyToggleText());
            if (enabledToggleButton != null) enabledToggleButton.setMessage(enabledToggleText());
        } else {
            // With no valid selection every box is emptied, but the two toggle values keep what
            // they had.
            for (EditBox box : allBoxes()) box.setValue("");
        }
    }

    private Component enabledToggleText() {
        return Component.translatable("gui.roost_easy_chickens.toggle.enabled",
            Component.translatable(enabled ? "gui.roost_easy_chickens.value.yes" : "gui.roost_easy_chickens.value.no"));
    }

    private Component copyToggleText() {
        return Component.translatable("gui.roost_easy_chickens.toggle.copy",
            Component.translatable(copyEnabled ? "gui.roost_easy_chickens.value.on" : "gui.roost_easy_chickens.value.off"));
    }

    /**
     * List.of rejects null elements, so this may only be called once init has created all
     * seventeen boxes.
     */
    private List<EditBox> allBoxes() { return List.of(idBox,nameBox,tierBox,outputBox,countBox,parent1Box,parent2Box,eggTimeBox,breedTimeBox,breedSeedBox,copyTimeBox,copySeedBox,roostTimeBox,roostSeedBox,textureFromBox,itemFileBox,mobFileBox); }

    private void addNew() {
        try {
            // The open form must be valid before a new entry is appended; if it is not, nothing is
            // added.
            if (!tryCommitCurrentSilently()) return;
            String id = "new_chicken";
            int n = 2;
            while (containsChickenId("c_" + id)) id = "new_chicken_" + (n++);
            // Builds the default entry by parsing a JSON template, so it goes through the same
            // parser as a loaded config; the id is inserted unescaped and only ever holds letters,
            // digits and underscores here.
            ChickenSpec spec = ConfigDocument.parse("{\"version\":2,\"chickens\":[{\"enabled\":true,\"id\":\"" + id + "\",\"name\":\"New Chicken\",\"tier\":1,\"output\":{\"item\":\"minecraft:egg\",\"count\":1},\"breeding\":{\"time\":20,\"seed_tier\":1},\"copy\":{\"enabled\":true,\"time\":20,\"seed_tier\":1},\"roost\":{\"time\":20,\"seed_tier\":1},\"texture\":{\"from\":\"c_white\"},\"egg_time\":600}]}").chickens().get(0);
            // Selects the new entry and turns to its page: the ninth entry, index 8, lands on page
            // 1.
            chickens.add(spec); selected = chickens.size() - 1; page = selected / PAGE_SIZE;
            status = "New chicken added. Fill in the fields and click Save.";
            statusOk = true;
            rebuildWidgets();
        } catch (Throwable t) { status = safe(t); statusOk = false; }
    }

    private boolean containsChickenId(String id) {
        for (ChickenSpec c : chickens) if (c.id().equals(id)) return true;
        return false;
    }

    /**
     * Deletion does not commit first, so unsaved edits to the removed entry are discarded with it.
     */
    private void deleteSelected() {
        if (selected >= 0 && selected < chickens.size()) {
            chickens.remove(selected);
            // Keeps the same index if possible, else the new last one: deleting index 3 of 4
            // selects index 2.
            if (chickens.isEmpty()) selected = -1; else selected = Math.min(selected, chickens.size() - 1);
            page = Math.max(0, selected < 0 ? 0 : selected / PAGE_SIZE);
            status = "Removed from the editor. Click Save to apply. Removing a chicken ID requires a restart.";
            statusOk = true;
            rebuildWidgets();
        }
    }

    private void save() {
        // commitForm throws on bad input before the send, so an invalid form sends nothing. The
        // server's answer arrives later through applyServerResult or replaceFromServer.
        try { commitForm(); RecNetwork.sendSaveFromClient(new ConfigDocument(List.copyOf(chickens))); status = "Sending to server..."; statusOk = true; }
        catch (Throwable t) { status = "Form error: " + safe(t); statusOk = false; }
    }
    private void validateCurrent() {
        // Same flow as save but with the validate message, so the list is committed locally and
        // then sent for checking.
        try { commitForm(); RecNetwork.sendValidateFromClient(new ConfigDocument(List.copyOf(chickens))); status = "Validating on server..."; statusOk = true; }
        catch (Throwable t) { status = "Form error: " + safe(t); statusOk = false; }
    }

    private boolean tryCommitCurrentSilently() {
        // With no selection, or before init, there is nothing to write back, and the caller may go
        // on.
        if (selected < 0 || idBox == null) return true;
        // On failure the error goes to the status line and false tells the caller to cancel its
        // action.
        try { commitForm(); return true; } catch (Throwable t) { status = "Form error: " + safe(t); statusOk = false; return false; }
    }

    private void commitForm() {
        if (selected < 0 || selected >= chickens.size()) throw new IllegalArgumentException("Select or create a chicken first.");
        // Builds a nested map in the same layout as the JSON template in addNew and has
        // ChickenSpec.from parse it. Numbers go in as Long, and blank parents and texture fields
        // are left out rather than stored as empty strings.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("enabled", enabled); m.put("id", idBox.getValue().trim()); m.put("name", nameBox.getValue().trim()); m.put("tier", (long) num(tierBox, "tier"));
        Map<String,Object> out=new LinkedHashMap<>(); out.put("item", outputBox.getValue().trim()); out.put("count", (long) num(countBox,"amount")); m.put("output", out);
        Map<String,Object> breeding=new LinkedHashMap<>(); if(!parent1Box.getValue().isBlank()) breeding.put("parent1", parent1Box.getValue().trim()); if(!parent2Box.getValue().isBlank()) breeding.put("parent2", parent2Box.getValue().trim()); breeding.put("time", (long) num(breedTimeBox,"breeding time")); breeding.put("seed_tier", (long) num(breedSeedBox,"seed tier breeding")); m.put("breeding", breeding);
        Map<String,Object> copy=new LinkedHashMap<>(); copy.put("enabled", copyEnabled); copy.put("time", (long) num(copyTimeBox,"copy time")); copy.put("seed_tier", (long) num(copySeedBox,"seed tier copy")); m.put("copy", copy);
        Map<String,Object> roost=new LinkedHashMap<>(); roost.put("time", (long) num(roostTimeBox,"roost time")); roost.put("seed_tier", (long) num(roostSeedBox,"seed tier roost")); m.put("roost", roost);
        Map<String,Object> texture=new LinkedHashMap<>(); String from=textureFromBox.getValue().trim(); if(!from.isBlank()) texture.put("from",from); if(!itemFileBox.getValue().isBlank()) texture.put("item_file", itemFileBox.getValue().trim()); if(!mobFileBox.getValue().isBlank()) texture.put("mob_file", mobFileBox.getValue().trim()); m.put("texture", texture);
        m.put("egg_time", (long) num(eggTimeBox, "egg time"));
        // Passing selected gives ChickenSpec.from the entry's position in the list.
        ChickenSpec updated = ChickenSpec.from(m, selected);
        // Compares the id as parsed by ChickenSpec.from against every other entry; a match throws
        // before set, so the list stays unchanged.
        for (int i = 0; i < chickens.size(); i++) if (i != selected && chickens.get(i).id().equals(updated.id())) throw new IllegalArgumentException("Duplicate ID: " + updated.id());
        chickens.set(selected, updated);
    }
    /**
     * Parses the trimmed box text as an int. Empty text, "1.5" or a value beyond int range throws
     * with the field's label, e.g. "tier must be a number"; the count box reports itself as
     * "amount".
     */
    private int num(EditBox b, String name) { try { return Integer.parseInt(b.getValue().trim()); } catch (Exception e) { throw new IllegalArgumentException(name + " must be a number"); } }

    /**
     * Falls back to the exception's class name when it has no message, so a bare
     * NullPointerException shows as "NullPointerException".
     */
    private static String safe(Throwable t) { String m = t.getMessage(); return m == null || m.isBlank() ? t.getClass().getSimpleName() : m; }

    private enum AutoKind { NONE, ITEM, CHICKEN }
    /**
     * The responder runs on every text change and takes the first prefix match, skipping exact
     * matches. Item boxes search all item ids. Chicken boxes search chicken_roost items whose path
     * starts with c_, and then the ids in this editor.
     */
    private void setupAutocomplete(EditBox box, AutoKind kind) {
        box.setResponder(text -> {
            String q = text.trim().toLowerCase();
            // One-letter queries would match too much, so under two characters the suggestion is
            // cleared.
            if (q.length() < 2) { box.setSuggestion(null); autoFull.remove(box); return; }
            String best = null;
            for (ResourceLocation rl : BuiltInRegistries.ITEM.keySet()) {
                String id = rl.toString();
                // && binds tighter than ||, so this skips, only for CHICKEN, items outside the
                // chicken_roost namespace or whose path lacks the c_ prefix.
                if (kind == AutoKind.CHICKEN && !rl.getNamespace().equals("chicken_roost") || (kind == AutoKind.CHICKEN && !rl.getPath().startsWith("c_"))) continue;
                // Chicken candidates are compared without the namespace unless the user typed it,
                // so "c_" and "chicken_roost:c_" both match.
                String candidate = kind == AutoKind.CHICKEN ? (q.startsWith("chicken_roost:") ? id : rl.getPath()) : id;
                if (candidate.startsWith(q) && !candidate.equals(q)) { best = candidate; break; }
            }
            if (kind == AutoKind.CHICKEN && best == null) {
                for (ChickenSpec c : chickens) {
                    String candidate = q.startsWith("chicken_roost:") ? "chicken_roost:" + c.id() : c.id();
                    if (candidate.startsWith(q) && !candidate.equals(q)) { best = candidate; break; }
                }
            }
            autoFull.put(box, best);
            // The box shows only the missing tail of the candidate: for the query "minecraft:st",
            // a candidate "minecraft:stone" shows "one". Matching uses the trimmed lower-case
            // query.
            if (best != null && best.startsWith(q)) box.setSuggestion(best.substring(q.length())); else box.setSuggestion(null);
        });
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // A focused box with a stored suggestion takes the full value and consumes the key;
        // otherwise Tab keeps its default handling.
        if (key == 258) { // TAB
            for (EditBox b : autoFull.keySet()) {
                if (b.isFocused()) {
                    String value = autoFull.get(b);
                    if (value != null) { b.setValue(value); return true; }
                }
            }
        }
        return super.keyPressed(key, scan, mods);
    }
    /**
     * Keeps the previous selection index, clamped to the new list. The rebuild refills the form
     * from the received data, replacing uncommitted edits; if the JSON fails to parse, the old
     * list stays.
     */
    public void replaceFromServer(String json) { int sel = selected; loadJson(json); selected = chickens.isEmpty() ? -1 : Math.min(Math.max(0, sel), chickens.size() - 1); rebuildWidgets(); }
    /**
     * Changes only the status fields; render shows them on the next frame.
     */
    public void applyServerResult(boolean ok, String message) { statusOk = ok; status = message == null ? "" : message; }

    public void onFilesDrop(List<Path> files) {
        // Imported names go into the form's file boxes, so a chicken must be selected first.
        if (selected < 0 || selected >= chickens.size()) { status = "Select a chicken before dropping textures."; statusOk=false; return; }
        try {
            Files.createDirectories(Generator.texturesDir(RoostEasyChickens.ROOT));
            int imported=0;
            for (Path src : files) {
                // Paths that are null, missing or not ending in .png (any case) are skipped and do
                // not count as imported.
                if (src == null || Files.notExists(src)) continue;
                String name = src.getFileName().toString();
                if (!name.toLowerCase().endsWith(".png")) continue;
                // Replaces every character outside letters, digits, dot, underscore and hyphen:
                // "my chicken.png" becomes "my_chicken.png".
                name = name.replaceAll("[^A-Za-z0-9._-]", "_");
                Path dst = Generator.texturesDir(RoostEasyChickens.ROOT).resolve(name);
                // The checks below read the dropped file, so a rejected one replaces nothing. The
                // first failure ends the loop, and files imported before it stay in place.
                // ImageIO.read returns null when no installed reader recognises the data.
                BufferedImage img = ImageIO.read(src.toFile());
                if (img == null) throw new IllegalArgumentException("Invalid PNG: " + name);
                // The size limit applies to the file on disk, not the decoded image.
                if (Files.size(src) > Generator.MAX_CLIENT_TEXTURE_BYTES) throw new IllegalArgumentException(name + " is larger than " + Generator.MAX_CLIENT_TEXTURE_BYTES + " bytes; reduce the PNG size before uploading it through the GUI.");
                // A file with the same name already in the textures directory is overwritten.
                Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
                // A 16x16 image goes to the item box and a 64x32 image to the mob box; any other
                // size fills the item box if it is empty, else the mob box.
                if (img.getWidth() == 16 && img.getHeight() == 16) itemFileBox.setValue(name);
                else if (img.getWidth() == 64 && img.getHeight() == 32) mobFileBox.setValue(name);
                else if (itemFileBox.getValue().isBlank()) itemFileBox.setValue(name); else mobFileBox.setValue(name);
                imported++;
            }
            // Only the boxes changed; the spec gets the new names on the next commit.
            status = imported == 0 ? "No valid PNG files were dropped." : imported + " texture(s) imported. Click Save to upload them to the server.";
            statusOk = imported > 0;
        } catch (Throwable t) { status = "PNG import error: " + safe(t); statusOk = false; }
    }

    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Repeats init's layout values, which must stay equal to them so the panels line up with
        // the widgets.
        super.renderBackground(g, mx, my, pt);
        int margin = 14;
        int left = margin;
        int listWidth = Math.min(190, Math.max(145, this.width / 4));
        int formLeft = left + listWidth + 18;
        int top = 52;
        int rowHeight = Math.max(27, Math.min(36, (this.height - 103) / 8));
        // Equals init's buttonTop, since init's fileTop is top + rowHeight*8 + 2.
        int buttonTop = Math.min(this.height - 31, top + rowHeight * 8 + 2 + 40);
        // Draws the backdrop, the title bar, the list panel, the form panel, and divider lines
        // under the title bar and above the texture-file row.
        g.fill(8, 7, this.width - 8, this.height - 17, 0xE8121212);
        g.fill(8, 7, this.width - 8, 34, 0xF01B1B1B);
        g.fill(left - 4, 35, left + listWidth + 4, Math.min(this.height - 39, top + PAGE_SIZE * 26 + 32), 0xD9222222);
        g.fill(formLeft - 8, 35, this.width - 12, Math.min(this.height - 39, buttonTop + 30), 0xD91D1D1D);
        g.fill(formLeft - 8, 34, this.width - 12, 35, 0xFF555555);
        int textureFileTop = top + rowHeight * 8 + 2;
        g.fill(formLeft - 8, textureFileTop - 8, this.width - 12, textureFileTop - 7, 0xFF444444);
    }
    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        // Widgets come first and the text after, so the labels are drawn over the panels at each
        // row's y, 11 pixels above its box.
        super.render(g, mx, my, pt);
        g.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xFFFFFF);
        g.drawCenteredString(this.font, Component.translatable("gui.roost_easy_chickens.editor.subtitle"), this.width / 2, 25, 0xBDBDBD);
        int left = 14;
        int listWidth = Math.min(190, Math.max(145, this.width / 4));
        int formLeft = left + listWidth + 18;
        int formWidth = Math.max(330, this.width - formLeft - 14);
        int colGap = 14;
        int colWidth = Math.max(150, (formWidth - colGap) / 2);
        int rightCol = formLeft + colWidth + colGap;
        int top = 52;
        int rowHeight = Math.max(27, Math.min(36, (this.height - 103) / 8));
        g.drawString(this.font, Component.translatable("gui.roost_easy_chickens.section.chickens"), left, 40, 0xFFE28A);
        g.drawString(this.font, Component.translatable("gui.roost_easy_chickens.section.chicken_data"), formLeft, 40, 0xFFE28A);
        g.drawString(this.font, Component.translatable("gui.roost_easy_chickens.section.production_breeding"), rightCol, 40, 0xFFE28A);
        // These keys follow the row order of the boxes in init; changing one list without the
        // other misplaces labels.
        String[] leftLabels = {"gui.roost_easy_chickens.field.id","gui.roost_easy_chickens.field.name","gui.roost_easy_chickens.field.tier","gui.roost_easy_chickens.field.output_item","gui.roost_easy_chickens.field.output_count","gui.roost_easy_chickens.field.parent1","gui.roost_easy_chickens.field.parent2","gui.roost_easy_chickens.field.egg_time"};
        String[] rightLabels = {"gui.roost_easy_chickens.field.breeding_time","gui.roost_easy_chickens.field.breeding_seed","gui.roost_easy_chickens.field.copy_time","gui.roost_easy_chickens.field.copy_seed","gui.roost_easy_chickens.field.roost_time","gui.roost_easy_chickens.field.roost_seed","gui.roost_easy_chickens.field.texture_from"};
        for (int i=0;i<leftLabels.length;i++) g.drawString(this.font, Component.translatable(leftLabels[i]), formLeft, top + rowHeight * i, 0xF2F2F2);
        for (int i=0;i<rightLabels.length;i++) g.drawString(this.font, Component.translatable(rightLabels[i]), rightCol, top + rowHeight * i, 0xF2F2F2);
        int fileTop = top + rowHeight * 8 + 2;
        int fileLabelWidth = Math.max(145, (formWidth - colGap) / 2);
        g.drawString(this.font, Component.translatable("gui.roost_easy_chickens.section.optional_textures"), formLeft, fileTop - 14, 0xFFE28A);
        g.drawString(this.font, Component.translatable("gui.roost_easy_chickens.label.item_png"), formLeft, fileTop, 0xF2F2F2);
        g.drawString(this.font, Component.translatable("gui.roost_easy_chickens.label.mob_png"), formLeft + fileLabelWidth + colGap, fileTop, 0xF2F2F2);
        if (status != null && !status.isBlank()) {
            String st = status.replace('\n',' ');
            // Caps the status line at max(60, width/7) characters: at width 640 that is 91, so
            // longer text shows its first 88 characters plus "...".
            int maxChars = Math.max(60, this.width / 7);
            if (st.length() > maxChars) st = st.substring(0, maxChars - 3) + "...";
            g.drawString(this.font, Component.literal(st), left, this.height - 11, statusOk ? 0x66FF66 : 0xFF6666);
        }
    }
    /**
     * Returning false keeps the game running while the editor is open in single-player.
     */
    @Override public boolean isPauseScreen() { return false; }
    /**
     * A new window size rebuilds the widgets from the stored entry, so the open form is written
     * back first.
     */
    @Override public void resize(Minecraft minecraft, int width, int height) { tryCommitCurrentSilently(); super.resize(minecraft, width, height); }
}
