package com.lorririx.punish.spigot.utils;

import com.lorririx.punish.spigot.MainSpigot;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class MenuPaged implements Listener {

    private final Player             player;
    private final List<Inventory>    inventorys;
    protected int                currentPage      = 1;
    protected int            inventorySize    = 54;
    protected String           inventoryTitle;
    protected boolean          openPage         = false;
    private int         slotNext         = 50;
    private int         slotPrevious     = 48;
    private int         slotGo           = 48;
    final Map<Integer, ItemStack> use              = new HashMap<>(); // ITEM AND SLOT QUE VAI FICAR NO MEU MENU
    protected final Map<Integer, Map<Integer, Object>> itemsCache = new HashMap<>(); // PAGINA -> (SLOT -> VALOR)

    public MenuPaged(Player player, String name, int slots) {
        this.player = player;
        this.inventorySize = slots;
        this.inventorys = new ArrayList<>();
        this.inventoryTitle = ChatColor.translateAlternateColorCodes('&', name);
        Bukkit.getPluginManager().registerEvents(this, MainSpigot.getInstance());
    }

    /**
     * O MESMO ITEM SERA COLOCADO EM TODOS OS SLOTS PASSADOS
     * SE PASSAR NULL, O SLOT FICA LIVRE PARA OS ITENS DE addItems
     * @param item item que a pessoa quer
     * @param slots slots onde o item sera colocado
     * @return false se nenhum slot for passado
     */
    public boolean addSlots(ItemStack item, int... slots) {
        if (slots.length == 0) return false;
        for (int slot : slots) this.use.put(slot, item);
        return true;
    }

    /**
     * @see #addSlots(ItemStack, int...)
     */
    public boolean addSlots(ItemStack item, List<Integer> slots) {
        if (slots.size() == 0) return false;
        for (int slot : slots) this.use.put(slot, item);
        return true;
    }

    /**
     * os itens so serão colocados nos slots registrados em addSlots
     * se passar do endSlot, uma nova pagina é gerada automaticamente
     * @param items lista de ItemStacks
     * @param itemsCache valores que ficarão direcionados a cada item
     * @param back botão de voltar para o inicio do menu passado
     * @param startSlot ponto de início
     * @param endSlot ponto final
     * @return sempre true
     */
    public boolean addItems(List<ItemStack> items, List<Object> itemsCache, boolean back, int startSlot, int endSlot) {
        // EH SO 1 PAGINA (TAMBEM QUANDO NAO HA SLOT LIVRE ENTRE O INICIO E O FIM)
        if (items.isEmpty() || IntStream.range(startSlot, endSlot).noneMatch(free -> this.use.containsKey(free) && this.use.get(free) == null)) {

            ItemStack[] itemStacks;
            itemStacks = generatePage(inventorySize);

            for (Map.Entry<Integer, ItemStack> entry : use.entrySet().stream().filter(stack -> stack.getValue() != null).collect(Collectors.toList())) {
                itemStacks[entry.getKey()] = entry.getValue();
            }

            // SETANDO TUDO NUMA INVENTARIA
            Inventory inventory = Bukkit.createInventory(null, itemStacks.length, this.inventoryTitle);
            inventory.setContents(itemStacks);

            // VERIFICANDO SE É PARA EXISTIR O ITEM DO BOTAO GO
            if (back)
                inventory.setItem(this.slotGo, ItemUtils.criarItem(labelTexts[0], Material.ARROW, (short) 0, false));

            // ADICIONANDO NA LISTA DE INVENTARIOS
            this.inventorys.add(inventory);
        } else {
            int slot = startSlot;
            ItemStack[] itemStacks;
            itemStacks = generatePage(inventorySize);

            for (Map.Entry<Integer, ItemStack> entry : use.entrySet().stream().filter(stack -> stack.getValue() != null).collect(Collectors.toList())) {
                itemStacks[entry.getKey()] = entry.getValue();
            }

            for (int f = 0; f < items.size(); f++) {
                // SE O MEU INVENTARIO ESTIVER VAZIO
                if (itemStacks == null) {

                    itemStacks = generatePage(inventorySize);
                    slot = startSlot;
                    for (Map.Entry<Integer, ItemStack> entry : use.entrySet().stream().filter(stack -> stack.getValue() != null).collect(Collectors.toList())) {
                        itemStacks[entry.getKey()] = entry.getValue();
                    }
                }

                // SE O SLOT NÃO FOR REGISTRADO LIVRE (COM NULL), PULA PARA O PROXIMO
                if (!this.use.containsKey(slot) || this.use.get(slot) != null) {
                    f--; // DIMINUI 1, POIS A QUERY VAI SOMAR 1
                    slot++;
                    // CHEGOU NO ULTIMO SLOT DA PAGINA (OU PASSOU DELE)
                    if (slot >= endSlot) {
                        this.currentPage += 1;

                        Inventory inventory = Bukkit.createInventory(null, itemStacks.length, this.inventoryTitle);
                        inventory.setContents(itemStacks);
                        this.inventorys.add(inventory);

                        int actualSize = this.inventorys.size();

                        if (actualSize > 1) {
                            inventory.setItem(this.slotPrevious, ItemUtils.criarItem(String.valueOf(labelTexts[1] + (actualSize - 1)), Material.ARROW, (short) 0, false));
                            this.inventorys.get(actualSize - 2).setItem(this.slotNext, ItemUtils.criarItem(String.valueOf(labelTexts[2] + actualSize), Material.ARROW, (short) 0, false));
                        } else if (back) {
                            inventory.setItem(this.slotGo, ItemUtils.criarItem(labelTexts[3], Material.ARROW, (short) 0, false));
                        }

                        itemStacks = null;
                    }
                } else {
                    // SE CHEGOU NO ULTIMO SLOT, PASSA PARA A PROXIMA PAGINA
                    if (slot == endSlot) {
                        f--;
                        this.currentPage += 1;

                        Inventory inventory = Bukkit.createInventory(null, itemStacks.length, this.inventoryTitle);
                        inventory.setContents(itemStacks);
                        this.inventorys.add(inventory);

                        int actualSize = this.inventorys.size();

                        if (actualSize > 1) {
                            inventory.setItem(this.slotPrevious, ItemUtils.criarItem(String.valueOf(labelTexts[4] + (actualSize - 1)), Material.ARROW, (short) 0, false));
                            this.inventorys.get(actualSize - 2).setItem(this.slotNext, ItemUtils.criarItem(String.valueOf(labelTexts[5] + actualSize), Material.ARROW, (short) 0, false));
                        } else if (back) {
                            inventory.setItem(this.slotGo, ItemUtils.criarItem(labelTexts[6], Material.ARROW, (short) 0, false));
                        }

                        itemStacks = null;
                    } else {
                        try {
                            // COLOCANDO O ITEM NO SLOT ATUAL
                            itemStacks[slot++] = items.get(f);
                        } catch (Exception ex) {
                            // SLOT FORA DA PAGINA, PASSANDO PARA A PROXIMA

                            f--;
                            this.currentPage += 1;

                            Inventory inventory = Bukkit.createInventory(null, itemStacks.length, this.inventoryTitle);
                            inventory.setContents(itemStacks);
                            this.inventorys.add(inventory);

                            int actualSize = this.inventorys.size();

                            if (actualSize > 1) {
                                inventory.setItem(this.slotPrevious, ItemUtils.criarItem(String.valueOf(labelTexts[7] + (actualSize - 1)), Material.ARROW, (short) 0, false));
                                this.inventorys.get(actualSize - 2).setItem(this.slotNext, ItemUtils.criarItem(String.valueOf(labelTexts[8] + actualSize), Material.ARROW, (short) 0, false));
                            } else if (back) {
                                inventory.setItem(this.slotGo, ItemUtils.criarItem(labelTexts[9], Material.ARROW, (short) 0, false));
                            }

                            itemStacks = null;
                            continue;
                        }

                        // O VALOR FICA NO SLOT E NA PAGINA ONDE O ITEM FOI COLOCADO
                        if (itemsCache != null) {
                            Map<Integer, Object> map = this.itemsCache.getOrDefault(this.currentPage, new HashMap<>());
                            map.put(slot - 1, itemsCache.get(f));

                            this.itemsCache.put(this.currentPage, map);
                        }

                        // VERIFICA SE TODOS OS ITEMS FORAM ADICIONADOS
                        if (f + 1 == items.size()) {
                            this.currentPage += 1;

                            Inventory inventory = Bukkit.createInventory(null, itemStacks.length, this.inventoryTitle);

                            for (Map.Entry<Integer, ItemStack> entry : use.entrySet().stream().filter(stack -> stack.getValue() != null).collect(Collectors.toList())) {
                                itemStacks[entry.getKey()] = entry.getValue();
                            }

                            inventory.setContents(itemStacks);
                            this.inventorys.add(inventory);

                            int actualSize = this.inventorys.size();

                            if (actualSize > 1) {
                                inventory.setItem(this.slotPrevious, ItemUtils.criarItem(String.valueOf(labelTexts[10] + (actualSize - 1)), Material.ARROW, (short) 0, false));
                                this.inventorys.get(actualSize - 2).setItem(this.slotNext, ItemUtils.criarItem(String.valueOf(labelTexts[11] + actualSize), Material.ARROW, (short) 0, false));
                            } else if (back) {
                                inventory.setItem(this.slotGo, ItemUtils.criarItem(labelTexts[12], Material.ARROW, (short) 0, false));
                            }
                            break;
                        }
                    }
                }
            }
        }

        this.currentPage = 1;

        // TUDO PASSOU CERTINHO
        return true;
    }

    /**
     * ALTERANDO O INVENTARIO PARA A PAGINA SELECIONADA
     * @param player pessoa que está batendo no botao de proxima pagina
     * @param page pagina
     * @return se a pagina foi aberta
     */
    public boolean openPage(Player player, int page) {

        if (page < 1 || page > this.inventorys.size()) return false;
        if (player == null || !player.isOnline()) return false;

        this.currentPage = page;
        Inventory inventory = inventorys.get(this.currentPage - 1);

        this.openPage = true;
        player.openInventory(inventory);
        this.openPage = false;

        return true;
    }

    /**
     * RETORNA SE O INVENTARIO PASSADO, É O MESMO DO MEU ATUAL
     * @param inventory inventario a comparar
     * @return boolean
     */
    public boolean inventoryEquals(Inventory inventory) {
        return this.inventorys.get(this.currentPage - 1).equals(inventory);
    }

    /**
     * GERANDO AS PAGINAS
     * @param slots quantidade de slots, arredondada para cima num multiplo de 9
     * @return array vazio com o tamanho da pagina
     */
    private ItemStack[] generatePage(int slots) {
        slots = (int) Math.ceil(slots / 9.0D) * 9;
        return new ItemStack[slots];
    }

    public Player getPlayer() {
        return player;
    }

    public List<Inventory> getInventorys() {
        return inventorys;
    }
    
    public int getCurrentPage() {
		return currentPage;
	}

    public void setSlotNext(int slotNext) {
        this.slotNext = slotNext;
    }

    public void setSlotPrevious(int slotPrevious) {
        this.slotPrevious = slotPrevious;
    }

    public void setSlotGo(int slotGo) {
        this.slotGo = slotGo;
    }

    public int getSlotNext() {
        return slotNext;
    }

    public int getSlotPrevious() {
        return slotPrevious;
    }

    public int getSlotGo() {
        return slotGo;
    }

    public Map<Integer, Map<Integer, Object>> getItemsCache() {
        return itemsCache;
    }

    private static String[] labelTexts;

    private static void initStringTable() {
        labelTexts = new String[13];
        labelTexts[0] = decryptDes("", "");
        labelTexts[1] = decryptDes("", "");
        labelTexts[2] = decryptDes("", "");
        labelTexts[3] = decryptCipher("", "");
        labelTexts[4] = decryptCipher("", "");
        labelTexts[5] = decryptCipher("", "");
        labelTexts[6] = decryptCipher("", "");
        labelTexts[7] = decodeXor("", "");
        labelTexts[8] = decryptDes("", "");
        labelTexts[9] = decryptCipher("", "");
        labelTexts[10] = decryptCipher("", "");
        labelTexts[11] = decodeXor("", "");
        labelTexts[12] = decodeXor("", "");
    }

    private static String decodeXor(String src, String key) {
        src = new String(Base64.getDecoder().decode(src.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        int k = 0;
        for (char c : src.toCharArray())
            stringBuilder.append((char) (c ^ chars[k++ % chars.length]));
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String src, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(src.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(String src, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(src.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    static {
        initStringTable();
    }


}
