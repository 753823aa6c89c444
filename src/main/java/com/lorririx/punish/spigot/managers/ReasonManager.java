/*
 * Loads punishment reasons from a configuration section and turns each valid entry into a Reason
 * with a display item, skipping entries whose type or duration fails checks and logging each skip
 * to the console. register walks the section keys, reads the fields under each key, converts the
 * amount text into a second count, builds the icon, and appends the Reason to reasons. When
 * reports are enabled it also spreads the reasons over numbered pages in bookPages. All config
 * paths, messages and prefixes are read by index from stringTable, whose slots and array size come
 * from intTable, so the static block must fill intTable before stringTable.
 */
package com.lorririx.punish.spigot.managers;

import com.lorririx.punish.common.objects.PunishType;
import com.lorririx.punish.common.objects.Reason;
import com.lorririx.punish.common.utils.Utils;
import com.lorririx.punish.spigot.MainSpigot;
import com.lorririx.punish.spigot.utils.ConfigManagerSpigot;
import com.lorririx.punish.spigot.utils.ItemUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Lombok generates getters for the four instance fields and equals/hashCode over them; the static
 * tables are not part of equality.
 */
@Getter
@EqualsAndHashCode
public class ReasonManager {

    private final MainSpigot main;
    private final ConfigManagerSpigot configManager;
    /**
     * Every accepted reason, in the order the section returns its keys; nothing here clears it, so
     * a second register call appends to what the first left.
     */
    private final List<Reason> reasons = new LinkedList<>();
    /**
     * Filled only when reports are enabled; each key is a fixed prefix plus the page number, and
     * each value is the list of reasons on that page.
     */
    private final Map<String, List<Reason>> bookPages = new HashMap<>();

    /**
     * Both tables are filled once at class load and only read afterwards, by register, toString
     * and the decoder helpers.
     */
    private static String stringTable[];
    private static int intTable[];

    static {
        // Must come first: initStringTable sizes its array and chooses every slot through
        // intTable, and the decoders read intTable[2] and intTable[8].
        initIntTable();
        initStringTable();
    }

    private ReasonManager(MainSpigot main, ConfigManagerSpigot configManager){
        this.main = main;
        this.configManager = configManager;
    }

    /**
     * The returned manager holds no reasons until register is called on it.
     */
    public static ReasonManager of(MainSpigot main, ConfigManagerSpigot configManager){
        return new ReasonManager(main, configManager);
    }

    public ReasonManager register(){
        // Bukkit returns null for a missing section; getKeys then throws inside the outer try, so
        // the loop ends at once and a count of zero is logged.
        ConfigurationSection punishReasons = main.getConfigMain().getConfig().getConfigurationSection(stringTable[0]);

        // This cast and unboxing sit outside the try, so a missing or non-Integer value makes
        // register throw instead of logging. The value is how many reasons fit on the first page.
        int maxItemsPerPage = (int) configManager.getDados().get(stringTable[1]);

        int page = 1;

        try {
            // The deep-keys flag comes from comparing intTable[0] with zero.
            for(String reason : punishReasons.getKeys(intTable[0] != 0)){

                String name = punishReasons.getString(reason + stringTable[2]);

                String icon = punishReasons.getString(reason + stringTable[3]);

                // String.valueOf turns a missing type into the text "null", so a missing entry
                // fails the check below instead of throwing here.
                String type = String.valueOf(punishReasons.getString(reason + stringTable[4])).toUpperCase();

                String permission = punishReasons.getString(reason + stringTable[5]);

                // When the amount key is absent, a fixed default text is used, so the parsing
                // below always gets a non-null string.
                String amount = punishReasons.contains(reason + stringTable[6]) ? punishReasons.getString(reason + stringTable[7]) : stringTable[8];

                // getBoolean yields false when the entry is absent.
                boolean ipPunish = punishReasons.getBoolean(reason + stringTable[9]);

                // Only six type strings pass this check; any other type is reported with its key
                // and the entry is skipped.
                if(!type.equals(stringTable[10]) && !type.equals(stringTable[11]) && !type.equals(stringTable[12]) && !type.equals(stringTable[13]) && !type.equals(stringTable[14]) && !type.equals(stringTable[15])){
                    Bukkit.getConsoleSender().sendMessage(stringTable[16] + type + stringTable[17] + reason + stringTable[18]);
                    continue;
                }

                // valueOf throws if the text matches no constant; that lands in the outer catch
                // and stops every later key, not just this one.
                PunishType punishType = PunishType.valueOf(type);

                // If the amount contains none of the three markers below, time keeps this starting
                // value.
                int time = intTable[0];

                try{
                    // The markers are tested in order, so text holding more than one uses the
                    // first that matches. The number left after removing a marker is scaled: the
                    // first by intTable[22], the second by its square, the third also by
                    // intTable[25]. Example: 2 with the second marker gives 2 * intTable[22] *
                    // intTable[22]. The int product can overflow and wrap to a negative value.
                    if(amount.contains(stringTable[19])) {
                        time = Integer.parseInt(amount.replace(stringTable[20], stringTable[21])) * intTable[22];
                    }else if(amount.contains(stringTable[22])){
                        time = Integer.parseInt(amount.replace(stringTable[23], stringTable[24])) * intTable[22] * intTable[22];
                    }else if(amount.contains(stringTable[25])){
                        time = Integer.parseInt(amount.replace(stringTable[26], stringTable[27])) * intTable[25] * intTable[22] * intTable[22];
                    }
                    // Temporary bans and mutes need a positive duration; zero or negative ones are
                    // reported and skipped.
                    if((punishType.equals(PunishType.TEMP_BAN) || punishType.equals(PunishType.TEMP_BAN_IP) || punishType.equals(PunishType.TEMP_MUTE)) && time <= 0){
                        Bukkit.getConsoleSender().sendMessage(stringTable[28] + reason + stringTable[29]);
                        continue;
                    }
                }catch(Exception ex){
                    Bukkit.getConsoleSender().sendMessage(stringTable[30] + reason + stringTable[31]);
                    ex.printStackTrace();
                    continue;
                }

                String title = stringTable[32] + name;
                // The icon gets four lore lines. The second shows fixed text when time is zero or
                // less, otherwise Utils.getTime applied to time read as seconds, so 90 becomes
                // 90000 milliseconds.
                ItemStack item = ItemUtils.getIcon(title, icon, Arrays.asList(stringTable[33], stringTable[34] + (time <= 0 ? stringTable[35] : Utils.getTime(TimeUnit.SECONDS.toMillis(time))), stringTable[36], stringTable[37]));

                // The config key is kept as the reason's identifier next to its display name.
                Reason simpleReason = new Reason(reason, name, item, punishType, permission, ipPunish, time);

                reasons.add(simpleReason);

                if(configManager.isReportsEnabled()) {
                    // The counter counts down per reason. When it drops below zero it resets to a
                    // second config value minus one and the page number goes up. Example: a first
                    // limit of 3 puts reasons 1 to 3 on page 1 (counter 2, 1, 0). Reason 4 drives
                    // it to -1, so it becomes the first entry of page 2, and each later page holds
                    // the second limit.
                    maxItemsPerPage--;
                    if (maxItemsPerPage < 0) {
                        maxItemsPerPage = (int) configManager.getDados().get(stringTable[38]) - 1;
                        page++;
                    }
                    // getOrDefault with put stores the fresh list the first time a page is used,
                    // so later reasons on that page append to the same list.
                    List<Reason> pageReasons = bookPages.getOrDefault(stringTable[39] + page, new LinkedList<>());
                    pageReasons.add(simpleReason);
                    bookPages.put(stringTable[40] + page, pageReasons);
                }
            }
        }catch(Exception ex){
            // Any exception thrown in the loop ends it early; reasons already added stay in both
            // collections.
            ex.printStackTrace();
        }

        // Reports how many reasons were accepted, which can be fewer than the number of keys.
        Bukkit.getConsoleSender().sendMessage(stringTable[41] + reasons.size() + stringTable[42]);

        return this;
    }

    @Override
    public String toString() {
        // Joins the four field values between fixed text pieces; the collections print through
        // their own toString.
        return stringTable[43] + getMain() + stringTable[44] + getConfigManager() + stringTable[45] + getReasons() + stringTable[46] + getBookPages() + stringTable[47];
    }

    private static void initStringTable() {
        // The array length comes from intTable[50]. Each slot is filled by one of three decoders,
        // and any index not written here stays null.
        stringTable = new String[intTable[50]];
        stringTable[intTable[0]] = decryptDesWithFullKey("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[2]] = decryptDes("", "");
        stringTable[intTable[3]] = decryptDes("", "");
        stringTable[intTable[4]] = decryptDes("", "");
        stringTable[intTable[5]] = decryptDes("", "");
        stringTable[intTable[6]] = decodeXor("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decryptDesWithFullKey("", "");
        stringTable[intTable[9]] = decryptDesWithFullKey("", "");
        stringTable[intTable[10]] = decryptDes("", "");
        stringTable[intTable[11]] = decodeXor("", "");
        stringTable[intTable[12]] = decryptDes("", "");
        stringTable[intTable[13]] = decryptDesWithFullKey("", "");
        stringTable[intTable[14]] = decryptDesWithFullKey("", "");
        stringTable[intTable[15]] = decryptDesWithFullKey("", "");
        stringTable[intTable[16]] = decodeXor("", "");
        stringTable[intTable[17]] = decodeXor("", "");
        stringTable[intTable[18]] = decryptDesWithFullKey("", "");
        stringTable[intTable[19]] = decryptDes("", "");
        stringTable[intTable[20]] = decodeXor("", "");
        stringTable[intTable[21]] = decryptDesWithFullKey("", "");
        stringTable[intTable[23]] = decryptDes("", "");
        stringTable[intTable[24]] = decodeXor("", "");
        stringTable[intTable[25]] = decodeXor("", "");
        stringTable[intTable[26]] = decodeXor("", "");
        stringTable[intTable[27]] = decryptDesWithFullKey("", "");
        stringTable[intTable[28]] = decodeXor("", "");
        stringTable[intTable[29]] = decodeXor("", "");
        stringTable[intTable[30]] = decryptDesWithFullKey("", "");
        stringTable[intTable[31]] = decodeXor("", "");
        stringTable[intTable[32]] = decodeXor("", "");
        stringTable[intTable[33]] = decryptDes("", "");
        stringTable[intTable[34]] = decryptDesWithFullKey("", "");
        stringTable[intTable[35]] = decryptDesWithFullKey("", "");
        stringTable[intTable[36]] = decryptDesWithFullKey("", "");
        stringTable[intTable[37]] = decodeXor("", "");
        stringTable[intTable[38]] = decodeXor("", "");
        stringTable[intTable[39]] = decryptDes("", "");
        stringTable[intTable[40]] = decryptDesWithFullKey("", "");
        stringTable[intTable[41]] = decryptDes("", "");
        stringTable[intTable[42]] = decodeXor("", "");
        stringTable[intTable[43]] = decodeXor("", "");
        stringTable[intTable[45]] = decodeXor("", "");
        stringTable[intTable[46]] = decodeXor("", "");
        stringTable[intTable[47]] = decryptDes("", "");
        stringTable[intTable[48]] = decryptDesWithFullKey("", "");
        stringTable[intTable[49]] = decodeXor("", "");
    }
    /**
     * Hashes the password, cuts the digest to intTable[8] bytes for the DES key, Base64-decodes
     * the input and runs the cipher in the mode given by intTable[2]. On any failure it prints the
     * stack trace and returns null, which is what the slot then holds.
     */
    private static String decryptDes(String ciphertext, String password) {
        try {
            // Hash the password
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(password.getBytes(StandardCharsets.UTF_8));
            // Use the first 8 bytes for DES key
            byte[] key = Arrays.copyOf(digestOfPassword, intTable[8]);
            SecretKeySpec secretKey = new SecretKeySpec(key, "DES");

            // Initialize cipher for decryption
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKey);

            // Decrypt the base64-encoded ciphertext
            byte[] cipherText = Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8));
            byte[] plainText = cipher.doFinal(cipherText);

            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Base64-decodes the input to UTF-8 text and XORs each character with the key characters in a
     * repeating cycle. Example: with a 3-character key, the character at index 4 uses keyArray[1].
     * It catches nothing, so bad Base64 input fails the whole class initialisation.
     */
    private static String decodeXor(String encryptedString, String key) {
        encryptedString = new String(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int keyIndex = 0;

        for (char c : encryptedString.toCharArray()) {
            decryptedString.append((char) (c ^ keyArray[keyIndex % keyArray.length]));
            keyIndex++;
        }

        return decryptedString.toString();
    }
    /**
     * Works like decryptDes, except that the whole digest is the key material and the algorithm
     * names passed to the key spec and cipher differ. It also returns null on any failure.
     */
    private static String decryptDesWithFullKey(String ciphertext, String key) {
        try {
            // Hash the key and use the whole digest as the key
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfKey = md.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(digestOfKey, "");

            // Initialize cipher for decryption
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKey);

            // Decrypt the base64-encoded ciphertext
            byte[] cipherText = Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8));
            byte[] plainText = cipher.doFinal(cipherText);

            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static void initIntTable() {
        // Each of the 51 entries is a constant expression built from string lengths, XORs and
        // shifts, so the table does not depend on any runtime input.
        intTable = new int[51];
        intTable[0] = (0xd ^ 0x7c ^ (0xb6 ^ 0xb9) << "   ".length()) << (" ".length() << " ".length())
                & ((" ".length() << " ".length() ^ (0xb ^ 0)) << (" ".length() << " ".length()) ^ -" ".length());
        intTable[1] = " ".length();
        intTable[2] = " ".length() << " ".length();
        intTable[3] = "   ".length();
        intTable[4] = " ".length() << (" ".length() << " ".length());
        intTable[5] = "   ".length() << (" ".length() << " ".length()) ^ (0x24 ^ 0x2d);
        intTable[6] = "   ".length() << " ".length();
        intTable[7] = (0x73 ^ 0x34) << " ".length() ^ 81 + 43 - -1 + 12;
        intTable[8] = " ".length() << "   ".length();
        intTable[9] = 0xbc ^ 0xb5;
        intTable[10] = (0x3f ^ 0x3a) << " ".length();
        intTable[11] = 0xb3 ^ 0xb8;
        intTable[12] = "   ".length() << (" ".length() << " ".length());
        intTable[13] = (0xb5 ^ 0x90) << (" ".length() << " ".length()) ^ 85 + 81 - 37 + 24;
        intTable[14] = ((0x7d ^ 0x7a) << (" ".length() << (" ".length() << " ".length())) ^ (0x1c ^ 0x6b))
                << " ".length();
        intTable[15] = 0x44 ^ 0x4b;
        intTable[16] = " ".length() << (" ".length() << (" ".length() << " ".length()));
        intTable[17] = 0x3b ^ 0 ^ (0x33 ^ 0x26) << " ".length();
        intTable[18] = (37 + 100 - 84 + 110 ^ (0xd4 ^ 0x81) << " ".length()) << " ".length();
        intTable[19] = 53 + 167 - 212 + 171 ^ (0x44 ^ 0x41) << (0x58 ^ 0x5d);
        intTable[20] = (108 + 105 - 102 + 28 ^ (0xde ^ 0x99) << " ".length()) << (" ".length() << " ".length());
        intTable[21] = 0x97 ^ 0x82;
        intTable[22] = (0x28 ^ 0x27) << (" ".length() << " ".length());
        intTable[23] = (0xcc ^ 0xc7) << " ".length();
        intTable[24] = "   ".length() << (0xaa ^ 0xaf) ^ (0x5d ^ 0x2a);
        intTable[25] = "   ".length() << "   ".length();
        intTable[26] = (0x4b ^ 0x56) << " ".length() ^ (0xa3 ^ 0x80);
        intTable[27] = (0x7d ^ 0x70) << " ".length();
        intTable[28] = (0x67 ^ 0x34) & ~(0xef ^ 0xbc) ^ (0x6a ^ 0x71);
        intTable[29] = (0xb1 ^ 0xb6) << (" ".length() << " ".length());
        intTable[30] = 94 + 4 - 83 + 154 ^ (0x7b ^ 0x56) << (" ".length() << " ".length());
        intTable[31] = (133 + 99 - 187 + 94 ^ (0x7a ^ 0x5b) << (" ".length() << " ".length())) << " ".length();
        intTable[32] = 0xd9 ^ 0xc6;
        intTable[33] = " ".length() << (0x19 ^ 0x1c);
        intTable[34] = 0x89 ^ 0xa8;
        intTable[35] = (0x30 ^ 0x21) << " ".length();
        intTable[36] = 0x3c ^ 0x1f;
        intTable[37] = ((0x59 ^ 0x4e) << (" ".length() << " ".length()) ^ (0x17 ^ 0x42))
                << (" ".length() << " ".length());
        intTable[38] = 0x30 ^ 0x2f ^ (0x97 ^ 0x8a) << " ".length();
        intTable[39] = (0xbe ^ 0xad) << " ".length();
        intTable[40] = 0x13 ^ 0x34;
        intTable[41] = (0xba ^ 0xbf) << "   ".length();
        intTable[42] = 0x2c ^ 0x3f ^ (0x92 ^ 0x8f) << " ".length();
        intTable[43] = (0x78 ^ 0x6d) << " ".length();
        intTable[44] = (0x3d ^ 0x2a) << "   ".length() ^ 125 + 45 - 114 + 75;
        intTable[45] = 0xc ^ 0x5f ^ (0x7c ^ 0x73) << "   ".length();
        intTable[46] = (0x8a ^ 0x81) << (" ".length() << " ".length());
        intTable[47] = (0xbc ^ 0xb5) << " ".length() ^ (0x37 ^ 8);
        intTable[48] = ((0x69 ^ 0x3c) << " ".length() ^ 0 + 131 - 51 + 109) << " ".length();
        intTable[49] = (0x8d ^ 0xa4) << " ".length() ^ (0xec ^ 0x91);
        intTable[50] = "   ".length() << (" ".length() << (" ".length() << " ".length()));
    }
}
