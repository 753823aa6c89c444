/*
 * Builds Bukkit ItemStacks for menus: plain items with a name, optional lore and an optional
 * enchantment glow, player heads with an owner, and heads whose skin comes from a texture value.
 * getIcon is the entry point. It parses an icon string and either builds a plain item or, when the
 * string names no material, a textured head. The static initializer fills an int table first and
 * then a string table indexed through it. Separators, material names, version markers, the format
 * string and the profile keys are all read from that string table. The server version string is
 * read once at class load and decides which head material the head builders use.
 */
package com.lorririx.punish.spigot.utils;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemUtils {
  /**
   * Set in the static initializer to true when assertions are disabled for this class. The
   * textured-head builders raise AssertionError on a missing profile field only when this is
   * false.
   */
  private static final boolean assertionsOff;
  
  /**
   * Cached once at class load and only tested with contains() against table strings, so it must be
   * non-null before any head builder runs.
   */
  private static String version;
  
  /**
   * Filled by initEncodedStrings. An entry is null when its decoding call fails, and that null
   * reaches whichever method reads the entry.
   */
  private static String[] encodedStrings;
  
  /**
   * Index and literal table. Index 0 holds 0 and index 1 holds 1, so intConstants[1] serves as the
   * number one (item amount, enchant level, array size) or as true through != 0.
   */
  private static int[] intConstants;
  
  static {
    // The int table must exist first: initEncodedStrings sizes its array from intConstants[40] and
    // stores every entry through an intConstants index, so swapping these two calls would throw
    // NullPointerException.
    initIntConstants();
    initEncodedStrings();
    // With assertions disabled, intConstants[1] & intConstants[1] is 1 & 1, so assertionsOff
    // becomes true. Otherwise 0 & 1 gives false. Both branches also cache the server version.
    if (isZero(ItemUtils.class.desiredAssertionStatus() ? 1 : 0) && "".length() << " ".length() << " ".length() << " ".length() << " ".length() << " ".length() >= 0) {
      assertionsOff = ((intConstants[1] & intConstants[1]) != 0);
      version = Reflection.getVersion();
    } else {
      assertionsOff = ((intConstants[0] & intConstants[1]) != 0);
      version = Reflection.getVersion();
    } 
  }
  
  /**
   * Splits icon twice with two table separators. The piece before separator 0 is looked up with
   * Material.matchMaterial, and the piece after separator 1, if any, becomes the damage value. A
   * null material sends the whole, unsplit icon string to criarCabecaCustom as a texture. An empty
   * lore list picks the overload that sets no lore, and glow is always false here because
   * intConstants[0] != 0 is false.
   */
  public static ItemStack getIcon(String name, String icon, List<String> lore) {
    Material material = Material.matchMaterial(icon.split(encodedStrings[intConstants[0]])[intConstants[0]]);
    if (isNotNull(material)) {
      int subid;
      String[] meta = icon.split(encodedStrings[intConstants[1]]);
      if (isGreaterThan(meta.length, intConstants[1])) {
        // Integer.parseInt throws NumberFormatException for a non-numeric piece. The later short
        // cast wraps large values, so 65537 becomes 1.
        subid = Integer.parseInt(meta[intConstants[1]]);
        if ("".length() << "   ".length() << " ".length() << " ".length() << " ".length() << " ".length() >= "   ".length() << " ".length() << "   ".length() << "   ".length() << " ".length()) {
          return null;
        }
      } else {
        // Without a second piece the damage value defaults to 0.
        subid = intConstants[0];
      } 
      if (isNonZero(lore.isEmpty() ? 1 : 0))
        return criarItem(name, material, (short) subid, intConstants[0] != 0); 
      return criarItem(name, material, (short) subid, lore, intConstants[0] != 0);
    } 
    // Not a known material: the icon is treated as a custom head texture
    if (isNonZero(lore.isEmpty() ? 1 : 0))
      return criarCabecaCustom(name, icon, intConstants[0] != 0); 
    return criarCabecaCustom(name, icon, lore, intConstants[0] != 0);
  }
  
  /**
   * Creates one item (amount intConstants[1], that is 1) with the given damage value. The hide
   * flags are applied whether or not glow is set, so a glowing item shows the shine but no
   * enchantment line.
   */
  public static ItemStack criarItem(String nome, Material mat, short durability, boolean glow) {
    ItemStack item = new ItemStack(mat, intConstants[1], durability);
    ItemMeta meta = item.getItemMeta();
    if (isNonZero(glow ? 1 : 0)) {
      // Level 1 unbreaking with the level restriction ignored (third argument true) makes the item
      // shine. HIDE_ENCHANTS below keeps the enchantment out of the tooltip.
      meta.addEnchant(Enchantment.DURABILITY, intConstants[1], intConstants[1] != 0);
    } 
    // Each flag is passed through its own one-element array because addItemFlags takes varargs.
    // Adding HIDE_ATTRIBUTES again further down leaves the flag set as it is.
    ItemFlag[] flags = new ItemFlag[intConstants[1]];
    flags[intConstants[0]] = ItemFlag.HIDE_ENCHANTS;
    meta.addItemFlags(flags);
    ItemFlag[] flags1 = new ItemFlag[intConstants[1]];
    flags1[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
    meta.addItemFlags(flags1);
    ItemFlag[] flags2 = new ItemFlag[intConstants[1]];
    flags2[intConstants[0]] = ItemFlag.HIDE_POTION_EFFECTS;
    meta.addItemFlags(flags2);
    ItemFlag[] flags3 = new ItemFlag[intConstants[1]];
    flags3[intConstants[0]] = ItemFlag.HIDE_DESTROYS;
    meta.addItemFlags(flags3);
    ItemFlag[] flags4 = new ItemFlag[intConstants[1]];
    flags4[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
    meta.addItemFlags(flags4);
    meta.setDisplayName(nome);
    item.setItemMeta(meta);
    return item;
  }
  
  /**
   * Same construction as the lore-less overload, then setLore puts the given list into the tooltip
   * in list order.
   */
  public static ItemStack criarItem(String nome, Material mat, short durability, List<String> lore, boolean glow) {
    ItemStack item = new ItemStack(mat, intConstants[1], durability);
    ItemMeta meta = item.getItemMeta();
    if (isNonZero(glow ? 1 : 0)) {
      meta.addEnchant(Enchantment.DURABILITY, intConstants[1], intConstants[1] != 0);
    } 
    ItemFlag[] flags = new ItemFlag[intConstants[1]];
    flags[intConstants[0]] = ItemFlag.HIDE_ENCHANTS;
    meta.addItemFlags(flags);
    ItemFlag[] flags1 = new ItemFlag[intConstants[1]];
    flags1[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
    meta.addItemFlags(flags1);
    ItemFlag[] flags2 = new ItemFlag[intConstants[1]];
    flags2[intConstants[0]] = ItemFlag.HIDE_POTION_EFFECTS;
    meta.addItemFlags(flags2);
    ItemFlag[] flags3 = new ItemFlag[intConstants[1]];
    flags3[intConstants[0]] = ItemFlag.HIDE_DESTROYS;
    meta.addItemFlags(flags3);
    ItemFlag[] flags4 = new ItemFlag[intConstants[1]];
    flags4[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
    meta.addItemFlags(flags4);
    meta.setDisplayName(nome);
    meta.setLore(lore);
    item.setItemMeta(meta);
    return item;
  }
  
  /**
   * Picks the head material from the server version. If the version string contains none of the
   * five markers at table indices 2 to 6, the material named at index 8 is used; otherwise the one
   * at index 7. Material.valueOf throws IllegalArgumentException when the name is not a constant
   * on the running server. Unlike criarItem, hide flags are added only when glow is true.
   */
  public static ItemStack criarCabeca(String nome, String owner, List<String> lore, boolean glow) {
    Material mat;
    if (isZero(version.contains(encodedStrings[intConstants[2]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[3]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[4]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[5]]) ? 1 : 0) && !isNonZero(version.contains(encodedStrings[intConstants[6]]) ? 1 : 0)) {
      mat = Material.valueOf(encodedStrings[intConstants[8]]);
    } else {
      mat = Material.valueOf(encodedStrings[intConstants[7]]);
      if (-"   ".length() >= 0)
        return null; 
    } 
    // The damage value intConstants[3] is 3. The cast to SkullMeta below throws ClassCastException
    // if the chosen material does not give skull metadata.
    ItemStack item = new ItemStack(mat, intConstants[1], (short)intConstants[3]);
    SkullMeta meta = (SkullMeta)item.getItemMeta();
    if (isNonZero(glow ? 1 : 0)) {
      meta.addEnchant(Enchantment.DURABILITY, intConstants[1], intConstants[1] != 0);
      ItemFlag[] flags = new ItemFlag[intConstants[1]];
      flags[intConstants[0]] = ItemFlag.HIDE_ENCHANTS;
      meta.addItemFlags(flags);
      ItemFlag[] flags1 = new ItemFlag[intConstants[1]];
      flags1[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
      meta.addItemFlags(flags1);
      ItemFlag[] flags2 = new ItemFlag[intConstants[1]];
      flags2[intConstants[0]] = ItemFlag.HIDE_POTION_EFFECTS;
      meta.addItemFlags(flags2);
      ItemFlag[] flags3 = new ItemFlag[intConstants[1]];
      flags3[intConstants[0]] = ItemFlag.HIDE_DESTROYS;
      meta.addItemFlags(flags3);
      ItemFlag[] flags4 = new ItemFlag[intConstants[1]];
      flags4[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
      meta.addItemFlags(flags4);
    } 
    // setOwner takes a player name. Display name and lore go on the same meta, and setItemMeta
    // then writes the finished meta to the item.
    meta.setOwner(owner);
    meta.setDisplayName(nome);
    meta.setLore(lore);
    item.setItemMeta(meta);
    return item;
  }
  
  /**
   * Lore-less variant of criarCabeca. It reads its version markers and material names from table
   * indices 9 to 15 instead of 2 to 8, and never sets lore.
   */
  public static ItemStack criarCabeca(String nome, String owner, boolean glow) {
    Material mat;
    if (isZero(version.contains(encodedStrings[intConstants[9]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[10]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[11]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[12]]) ? 1 : 0) && !isNonZero(version.contains(encodedStrings[intConstants[13]]) ? 1 : 0)) {
      mat = Material.valueOf(encodedStrings[intConstants[15]]);
    } else {
      mat = Material.valueOf(encodedStrings[intConstants[14]]);
      if (((0xB3 ^ 0xAC) & (0x9C ^ 0x83 ^ 0xFFFFFFFF) & ("   ".length() << " ".length() << " ".length() << " ".length() ^ "   ".length() << " ".length() << " ".length() ^ 0x2 ^ 0x5 ^ (0xBA ^ 0xAF))) != 0)
        return null; 
    } 
    ItemStack item = new ItemStack(mat, intConstants[1], (short)intConstants[3]);
    SkullMeta meta = (SkullMeta)item.getItemMeta();
    if (isNonZero(glow ? 1 : 0)) {
      meta.addEnchant(Enchantment.DURABILITY, intConstants[1], intConstants[1] != 0);
      ItemFlag[] flags = new ItemFlag[intConstants[1]];
      flags[intConstants[0]] = ItemFlag.HIDE_ENCHANTS;
      meta.addItemFlags(flags);
      ItemFlag[] flags1 = new ItemFlag[intConstants[1]];
      flags1[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
      meta.addItemFlags(flags1);
      ItemFlag[] flags2 = new ItemFlag[intConstants[1]];
      flags2[intConstants[0]] = ItemFlag.HIDE_POTION_EFFECTS;
      meta.addItemFlags(flags2);
      ItemFlag[] flags3 = new ItemFlag[intConstants[1]];
      flags3[intConstants[0]] = ItemFlag.HIDE_DESTROYS;
      meta.addItemFlags(flags3);
      ItemFlag[] flags4 = new ItemFlag[intConstants[1]];
      flags4[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
      meta.addItemFlags(flags4);
    } 
    meta.setOwner(owner);
    meta.setDisplayName(nome);
    item.setItemMeta(meta);
    return item;
  }
  
  /**
   * Builds a head whose skin comes from texture. The table string at index 16 is prefixed to the
   * argument, the result is placed into a format string and Base64-encoded, and the encoded text
   * is stored as a property on a new GameProfile with a random UUID. The profile is then written
   * by reflection into the meta field named by table entry 27. Material choice follows the same
   * version test as criarCabeca, using indices 17 to 23.
   */
  public static ItemStack criarCabecaCustom(String nome, String texture, List<String> lore, boolean glow) {
    texture = encodedStrings[intConstants[16]] + texture;
    Material mat;
    if (isZero(version.contains(encodedStrings[intConstants[17]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[18]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[19]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[20]]) ? 1 : 0) && !isNonZero(version.contains(encodedStrings[intConstants[21]]) ? 1 : 0)) {
      mat = Material.valueOf(encodedStrings[intConstants[23]]);
    } else {
      mat = Material.valueOf(encodedStrings[intConstants[22]]);
      if (-"   ".length() > 0)
        return null; 
    } 
    ItemStack cabeça = new ItemStack(mat, intConstants[1], (short)intConstants[3]);
    SkullMeta meta = (SkullMeta)cabeça.getItemMeta();
    if (isNonZero(glow ? 1 : 0)) {
      meta.addEnchant(Enchantment.DURABILITY, intConstants[1], intConstants[1] != 0);
      ItemFlag[] flags = new ItemFlag[intConstants[1]];
      flags[intConstants[0]] = ItemFlag.HIDE_ENCHANTS;
      meta.addItemFlags(flags);
      ItemFlag[] flags1 = new ItemFlag[intConstants[1]];
      flags1[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
      meta.addItemFlags(flags1);
      ItemFlag[] flags2 = new ItemFlag[intConstants[1]];
      flags2[intConstants[0]] = ItemFlag.HIDE_POTION_EFFECTS;
      meta.addItemFlags(flags2);
      ItemFlag[] flags3 = new ItemFlag[intConstants[1]];
      flags3[intConstants[0]] = ItemFlag.HIDE_DESTROYS;
      meta.addItemFlags(flags3);
      ItemFlag[] flags4 = new ItemFlag[intConstants[1]];
      flags4[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
      meta.addItemFlags(flags4);
    } 
    meta.setDisplayName(nome);
    meta.setLore(lore);
    // Skin texture is injected through a GameProfile set on the meta's private profile field
    GameProfile profile = new GameProfile(UUID.randomUUID(), null);
    // getBytes() without a charset uses the platform default, so texture text outside ASCII may
    // encode differently between machines.
    byte[] encodedData = Base64.getEncoder().encode(String.format(encodedStrings[intConstants[24]], new Object[] { texture }).getBytes());
    // The property map key and the Property name are separate table entries (25 and 26). The value
    // is the Base64 text built just above.
    profile.getProperties().put(encodedStrings[intConstants[25]], new Property(encodedStrings[intConstants[26]], new String(encodedData)));
    Field profileField = null;
    try {
      // getDeclaredField searches only the meta's own runtime class, not its superclasses, so the
      // field must be declared directly there. On failure the stack trace is printed and
      // profileField stays null.
      profileField = meta.getClass().getDeclaredField(encodedStrings[intConstants[27]]);
    } catch (NoSuchFieldException|SecurityException e) {
      e.printStackTrace();
      if (" ".length() << " ".length() << " ".length() << " ".length() << " ".length() >= "   ".length() << " ".length() << "   ".length() << "   ".length() << " ".length())
        return null; 
    } 
    // With assertions enabled, a missing field ends in AssertionError. With them disabled, the
    // null reaches setAccessible and throws NullPointerException instead.
    if (isZero(assertionsOff ? 1 : 0) && isNull(profileField))
      throw new AssertionError(); 
    // Passing intConstants[1] != 0, which is true, lets set() write the field despite its access
    // modifier.
    profileField.setAccessible((intConstants[1] != 0));
    try {
      profileField.set(meta, profile);
    } catch (IllegalArgumentException|IllegalAccessException e) {
      e.printStackTrace();
      // If writing the profile fails, the head is still returned with its name, lore and glow,
      // only without the texture.
      cabeça.setItemMeta(meta);
      return cabeça;
    } 
    if ("  ".length() << "   ".length() << " ".length() << " ".length() << " ".length() << " ".length() == 0)
      return null; 
    cabeça.setItemMeta(meta);
    return cabeça;
  }
  
  /**
   * Same steps as the lore variant, but reads table indices 28 to 39. It calls setLore(null),
   * which leaves the head with no lore lines.
   */
  public static ItemStack criarCabecaCustom(String nome, String texture, boolean glow) {
    texture = encodedStrings[intConstants[28]] + texture;
    Material mat;
    if (isZero(version.contains(encodedStrings[intConstants[29]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[30]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[31]]) ? 1 : 0) && isZero(version.contains(encodedStrings[intConstants[32]]) ? 1 : 0) && !isNonZero(version.contains(encodedStrings[intConstants[33]]) ? 1 : 0)) {
      mat = Material.valueOf(encodedStrings[intConstants[35]]);
    } else {
      mat = Material.valueOf(encodedStrings[intConstants[34]]);
      if (" ".length() << " ".length() > " ".length() << " ".length())
        return null; 
    } 
    ItemStack cabeça = new ItemStack(mat, intConstants[1], (short)intConstants[3]);
    SkullMeta meta = (SkullMeta)cabeça.getItemMeta();
    if (isNonZero(glow ? 1 : 0)) {
      meta.addEnchant(Enchantment.DURABILITY, intConstants[1], intConstants[1] != 0);
      ItemFlag[] flags = new ItemFlag[intConstants[1]];
      flags[intConstants[0]] = ItemFlag.HIDE_ENCHANTS;
      meta.addItemFlags(flags);
      ItemFlag[] flags1 = new ItemFlag[intConstants[1]];
      flags1[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
      meta.addItemFlags(flags1);
      ItemFlag[] flags2 = new ItemFlag[intConstants[1]];
      flags2[intConstants[0]] = ItemFlag.HIDE_POTION_EFFECTS;
      meta.addItemFlags(flags2);
      ItemFlag[] flags3 = new ItemFlag[intConstants[1]];
      flags3[intConstants[0]] = ItemFlag.HIDE_DESTROYS;
      meta.addItemFlags(flags3);
      ItemFlag[] flags4 = new ItemFlag[intConstants[1]];
      flags4[intConstants[0]] = ItemFlag.HIDE_ATTRIBUTES;
      meta.addItemFlags(flags4);
    } 
    meta.setDisplayName(nome);
    meta.setLore(null);
    // Skin texture is injected through a GameProfile set on the meta's private profile field
    GameProfile profile = new GameProfile(UUID.randomUUID(), null);
    byte[] encodedData = Base64.getEncoder().encode(String.format(encodedStrings[intConstants[36]], new Object[] { texture }).getBytes());
    profile.getProperties().put(encodedStrings[intConstants[37]], new Property(encodedStrings[intConstants[38]], new String(encodedData)));
    Field profileField = null;
    try {
      // The same lookup rule applies: the field must be declared on the meta's exact runtime
      // class, or profileField stays null.
      profileField = meta.getClass().getDeclaredField(encodedStrings[intConstants[39]]);
    } catch (NoSuchFieldException|SecurityException e) {
      e.printStackTrace();
      if (" ".length() << (" ".length() << " ".length()) < 0)
        return null; 
    } 
    if (isZero(assertionsOff ? 1 : 0) && isNull(profileField))
      throw new AssertionError(); 
    profileField.setAccessible((intConstants[1] != 0));
    try {
      profileField.set(meta, profile);
    } catch (IllegalArgumentException|IllegalAccessException e) {
      e.printStackTrace();
      // Same fallback as the lore variant: the untextured head keeps its name and glow.
      cabeça.setItemMeta(meta);
      return cabeça;
    } 
    if (" ".length() << " ".length() < " ".length() << " ".length())
      return null; 
    cabeça.setItemMeta(meta);
    return cabeça;
  }
  
  /**
   * Fills entries 0 to 39, each from one of three decoders chosen per entry. decryptDes and
   * decryptCipher print and return null on any exception, so a failed entry surfaces only later
   * where it is used; for example, split(null) in getIcon throws NullPointerException.
   */
  private static void initEncodedStrings() {
    encodedStrings = new String[intConstants[40]];
    encodedStrings[intConstants[0]] = decryptDes("", "");
    encodedStrings[intConstants[1]] = decryptDes("", "");
    encodedStrings[intConstants[2]] = decryptCipher("", "");
    encodedStrings[intConstants[3]] = decryptCipher("", "");
    encodedStrings[intConstants[4]] = decryptDes("", "");
    encodedStrings[intConstants[5]] = decryptDes("", "");
    encodedStrings[intConstants[6]] = decryptCipher("", "");
    encodedStrings[intConstants[7]] = decryptCipher("", "");
    encodedStrings[intConstants[8]] = decryptDes("", "");
    encodedStrings[intConstants[9]] = decryptDes("", "");
    encodedStrings[intConstants[10]] = decodeXor("", "");
    encodedStrings[intConstants[11]] = decryptDes("", "");
    encodedStrings[intConstants[12]] = decryptDes("", "");
    encodedStrings[intConstants[13]] = decryptCipher("", "");
    encodedStrings[intConstants[14]] = decodeXor("", "");
    encodedStrings[intConstants[15]] = decryptDes("", "");
    encodedStrings[intConstants[16]] = decodeXor("", "");
    encodedStrings[intConstants[17]] = decodeXor("", "");
    encodedStrings[intConstants[18]] = decryptCipher("", "");
    encodedStrings[intConstants[19]] = decodeXor("", "");
    encodedStrings[intConstants[20]] = decryptDes("", "");
    encodedStrings[intConstants[21]] = decryptDes("", "");
    encodedStrings[intConstants[22]] = decryptCipher("", "");
    encodedStrings[intConstants[23]] = decryptCipher("", "");
    encodedStrings[intConstants[24]] = decodeXor("", "");
    encodedStrings[intConstants[25]] = decryptDes("", "");
    encodedStrings[intConstants[26]] = decodeXor("", "");
    encodedStrings[intConstants[27]] = decodeXor("", "");
    encodedStrings[intConstants[28]] = decryptDes("", "");
    encodedStrings[intConstants[29]] = decryptDes("", "");
    encodedStrings[intConstants[30]] = decryptDes("", "");
    encodedStrings[intConstants[31]] = decryptCipher("", "");
    encodedStrings[intConstants[32]] = decryptDes("", "");
    encodedStrings[intConstants[33]] = decryptCipher("", "");
    encodedStrings[intConstants[34]] = decodeXor("", "");
    encodedStrings[intConstants[35]] = decryptDes("", "");
    encodedStrings[intConstants[36]] = decryptCipher("", "");
    encodedStrings[intConstants[37]] = decodeXor("", "");
    encodedStrings[intConstants[38]] = decryptDes("", "");
    encodedStrings[intConstants[39]] = decryptCipher("", "");
  }
  
  /**
   * Derives the key by hashing password with the named digest and keeping the first
   * intConstants[8] bytes, which is 8 (1 << 3), the DES key length. encrypted is Base64-decoded
   * and run through the cipher in mode intConstants[2], which is 2, the value of
   * Cipher.DECRYPT_MODE. Any exception, such as a bad padding, key or algorithm name, is printed
   * and becomes null.
   */
  private static String decryptDes(String encrypted, String password) {
    try {
      SecretKeySpec secretKey = new SecretKeySpec(
          Arrays.copyOf(
            MessageDigest.getInstance("")
            .digest(password.getBytes(
                StandardCharsets.UTF_8)), intConstants[8]), 
          "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(intConstants[2], secretKey);
      return new String(cipher.doFinal(
            Base64.getDecoder().decode(encrypted.getBytes(
                StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Base64-decodes value as UTF-8 text, then XORs each character with the key character at
   * position j modulo the key length, so the key repeats. With a key of length 3, characters 0 to
   * 4 use key positions 0, 1, 2, 0, 1. Unlike the cipher decoders it catches nothing, so malformed
   * Base64 throws IllegalArgumentException to the caller.
   */
  private static String decodeXor(String value, String key) {
    value = new String(Base64.getDecoder().decode(
          value.getBytes(
            StandardCharsets.UTF_8)), 
        StandardCharsets.UTF_8);
    StringBuilder result = new StringBuilder();
    char[] keys = key.toCharArray();
    int j = intConstants[0];
    for (char c : value.toCharArray()) {
      result.append((char)(c ^ keys[j % keys.length]));
      "".length();
      j++;
      "".length();
      if (-(0x25 ^ 0x21) <= 0)
        continue; 
      return null;
    } 
    return String.valueOf(result);
  }
  
  /**
   * Works like decryptDes, but the whole digest output becomes the key with no truncation. The
   * digest length must therefore be a key size the named cipher accepts. Failures are printed and
   * return null.
   */
  private static String decryptCipher(String encrypted, String password) {
    try {
      SecretKeySpec secretKey = new SecretKeySpec(
          MessageDigest.getInstance("")
          .digest(password.getBytes(
              StandardCharsets.UTF_8)), 
          "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(intConstants[2], secretKey);
      return new String(cipher.doFinal(
            Base64.getDecoder().decode(encrypted.getBytes(
                StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  private static boolean isLessThan(int left, int right) {
    return (left < right);
  }
  
  /**
   * Used by getIcon to test whether the split produced a second piece.
   */
  private static boolean isGreaterThan(int left, int right) {
    return (left > right);
  }
  
  private static boolean isNotNull(Object object) {
    return (object != null);
  }
  
  private static boolean isNull(Object object) {
    return (object == null);
  }
  
  /**
   * Callers turn booleans into 1 or 0 before passing them, so isNonZero(x ? 1 : 0) equals x and
   * isZero(x ? 1 : 0) equals !x.
   */
  private static boolean isNonZero(int n) {
    return (n != 0);
  }
  
  private static boolean isZero(int n) {
    return (n == 0);
  }
  
  /**
   * Fills the 41-entry table, indices 0 to 40, from XORs, shifts and string lengths. For index 0:
   * 5 << 4 is 80, 80 ^ 65 is 17, and 17 << 2 is 68. The mask is 68 ^ -1, so 68 & ~68 gives 0.
   */
  private static void initIntConstants() {
    intConstants = new int[41];
    intConstants[0] = ((0xc6 ^ 0xc3) << (" ".length() << (" ".length() << " ".length())) ^ (0x32 ^ 0x73))
        << (" ".length() << " ".length())
        & (((0x90 ^ 0xa9) << " ".length() ^ (0xe7 ^ 0x84)) << (" ".length() << " ".length()) ^ -" ".length());
    intConstants[1] = " ".length();
    // 2, which decryptDes and decryptCipher pass to Cipher.init as the decrypt mode.
    intConstants[2] = " ".length() << " ".length();
    intConstants[3] = "   ".length();
    intConstants[4] = " ".length() << (" ".length() << " ".length());
    intConstants[5] = 0xaa ^ 0xa3 ^ "   ".length() << (" ".length() << " ".length());
    intConstants[6] = "   ".length() << " ".length();
    intConstants[7] = 0x3c ^ 0x3b;
    intConstants[8] = " ".length() << "   ".length();
    intConstants[9] = 0xa6 ^ 0xaf;
    intConstants[10] = (0x23 ^ 0x26) << " ".length();
    intConstants[11] = (0x61 ^ 0x6a) << " ".length() ^ (0x54 ^ 0x49);
    intConstants[12] = "   ".length() << (" ".length() << " ".length());
    intConstants[13] = 0xe4 ^ 0x97 ^ (0xa9 ^ 0x96) << " ".length();
    intConstants[14] = (0x58 ^ 0x5f) << " ".length();
    intConstants[15] = (0xe3 ^ 0xc0) << (" ".length() << " ".length()) ^ 15 + 15 - 21 + 122;
    intConstants[16] = " ".length() << (" ".length() << (" ".length() << " ".length()));
    intConstants[17] = 16 + 87 - 95 + 163 ^ (0xa ^ 0x57) << " ".length();
    intConstants[18] = (0xb2 ^ 0xbb) << " ".length();
    intConstants[19] = 0x11 ^ 2;
    intConstants[20] = (0x38 ^ 0x3d) << (" ".length() << " ".length());
    intConstants[21] = 0x71 ^ 0x64;
    intConstants[22] = (0x68 ^ 0x63) << " ".length();
    intConstants[23] = 0x24 ^ 0x33;
    intConstants[24] = "   ".length() << "   ".length();
    intConstants[25] = (0x88 ^ 0x85) << (" ".length() << " ".length()) ^ (0xa7 ^ 0x8a);
    intConstants[26] = (0x95 ^ 0x98) << " ".length();
    intConstants[27] = (0x90 ^ 0x9b) << " ".length() ^ (0x3f ^ 0x32);
    intConstants[28] = (0x7c ^ 0x7b) << (" ".length() << " ".length());
    intConstants[29] = 0xb3 ^ 0xae;
    intConstants[30] = (4 ^ 0xb) << " ".length();
    intConstants[31] = 0x2d ^ 0x32;
    intConstants[32] = " ".length() << (0x7c ^ 0x6b ^ (0x54 ^ 0x5d) << " ".length());
    intConstants[33] = 0x5d ^ 0x5a ^ (0x64 ^ 0x77) << " ".length();
    intConstants[34] = (0xb7 ^ 0xa6) << " ".length();
    intConstants[35] = 0 ^ 0x4b ^ (0xaf ^ 0xa2) << "   ".length();
    intConstants[36] = (0x2e ^ 0x57 ^ (0x80 ^ 0x87) << (" ".length() << (" ".length() << " ".length())))
        << (" ".length() << " ".length());
    intConstants[37] = 0x9b ^ 0xbe;
    intConstants[38] = (0x3e ^ 0xf ^ (0x1d ^ 0xc) << " ".length()) << " ".length();
    intConstants[39] = 0x9c ^ 0xb5 ^ (0x2f ^ 0x28) << " ".length();
    // Size of encodedStrings: 0xb ^ 2 is 9, 9 << 2 is 36, 36 ^ 33 is 5, and 5 << 3 is 40, matching
    // the indices 0 to 39 filled by initEncodedStrings.
    intConstants[40] = ((0xb ^ 2) << (" ".length() << " ".length()) ^ (0x5c ^ 0x7d)) << "   ".length();
  }
}
