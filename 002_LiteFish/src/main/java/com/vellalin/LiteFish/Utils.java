/*
 * Static helpers shared by the commands and GUI: translation lookup with key fallback, random
 * integers, drop-chance normalising and rounding, string tags in an item's persistent data under
 * the plug-in namespace, ID lookups over LiteFish.data, a clickable chat loot map, and Base64
 * conversion of ItemStacks through Bukkit object streams. itemStackToBase64 and
 * itemStackFromBase64 are inverses and let drops keep their items as text.
 */
package com.vellalin.LiteFish;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class Utils {

	public static void sendTitle(Player player, String title, String subTitle) {
		// Timings are in ticks: no fade-in, 20 ticks (one second) on screen, and a 10-tick
		// fade-out.
		player.sendTitle(title, subTitle, 0, 20, 10);
	}

	public static String lang(String key) {
		String translate = LiteFish.langData.get(key);
		// A missing key returns the key itself, so plain text passed in is shown unchanged.
		if (translate == null) {
			return key;
		} else {
			return translate;
		}
	}

	public static int nextInt(int min, int max) {
		Random random = new Random();
		// min is inclusive and max exclusive, so nextInt(3, 7) gives 3 to 6; max <= min throws,
		// since Random.nextInt needs a positive bound.
		int randomValue = random.nextInt(max - min) + min; // min + <randomValue>
		return randomValue;
	}

	// Normalization of drop chances, so that the sum is as close to 1.0 as possible
	public static void normalizeChances(List<LiteFish.Drop> dropList) {
        // считаем сумму
        float sum = 0;
        for (LiteFish.Drop drop : dropList) {
            sum += drop.chance;
        }

        // нормализуем
		System.out.println("sum = " + sum);

        // Each chance is divided by the sum and rounded to four decimals, so chances 1, 1, 2
        // become 0.25, 0.25, 0.5, and 1/3 becomes 0.3333; with an all-zero list 0/0 is NaN, and
        // Math.round(NaN) is 0.
        for (LiteFish.Drop drop : dropList) {
            drop.chance /= sum;
            float scaleFactor = (float) Math.pow(10, 4); // Используем 10 в степени = кол-во знаков после запятой
            drop.chance = Math.round(drop.chance * scaleFactor) / scaleFactor;
        }
    }
	// Rounding drop chances to four decimal places
	public static void round(List<LiteFish.Drop> dropList) {
        // Each chance is rounded to four decimals without rescaling, for example 0.123456 becomes
        // 0.1235.
        for (LiteFish.Drop drop : dropList) {
            float scaleFactor = (float) Math.pow(10, 4);
            drop.chance = Math.round(drop.chance * scaleFactor) / scaleFactor;
        }
    }


	public static ItemStack addNbtString(ItemStack item, String value, String nbtKey) {
        ItemMeta im = item.getItemMeta();
		// An item with no meta gets null back and is left unchanged.
		if (im == null){
			return null;
		}
        // The key is namespaced by the plug-in, so readNbt finds the value only when given the
        // same nbtKey.
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), nbtKey); // Указываем ключ (название)
		

        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.STRING, value); // Тип данных + значение

        // getItemMeta returns a copy, so the change takes effect only once it is set back on the
        // item.
        item.setItemMeta(im); // Применяем изменения к предмету
        return item;
    }
	

	public static @Nullable String readNbt(ItemStack item, String nbtKey) {
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer(); 
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), nbtKey);

        // An absent key returns null; otherwise the string value is looked up again and returned.
        if (container.get(key, PersistentDataType.STRING) == null) {
            return null;
        } else {
            return container.get(key, PersistentDataType.STRING);
        }
    }

	// Generation of drop ID
	public static int genDropId(){
		// Returns one more than the highest ID among regular, group and big-loot drops, so new IDs
		// are unique across all three; IDs 0, 4 and 2 give 5, and no drops at all give 0.
		int max = 0;
		// Обычные лоты
		for (LiteFish.BiomesId biome : LiteFish.data.biomesIds) {
			for (LiteFish.Drop drop : biome.dropsItem) {
				if (drop.id >= max) {
					max = drop.id + 1;
				}
			}
		}
		// Group лоты
		for (LiteFish.GroupItems group : LiteFish.data.groupItems) {
			for (LiteFish.GroupDrop drop : group.dropsItem) {
				if (drop.id >= max) {
					max = drop.id + 1;
				}
			}
		}
		// BigLoot
		for (LiteFish.BigLootId bigLoot : LiteFish.data.bigLootId) {
			for (LiteFish.BigLootDrop drop : bigLoot.dropsItem) {
				if (drop.id >= max) {
					max = drop.id + 1;
				}
			}
		}
		return max;
	}
	

	/**
	 * A linear search returns the first group with the ID, or null.
	 */
	public static LiteFish.GroupItems getGroupById(int targetId) {
		for (LiteFish.GroupItems groupItems : LiteFish.data.groupItems) {
			if (groupItems.id == targetId) {
				return groupItems;
			}
		}
		return null; // Если объект с заданным ID не найден
	}
	public static LiteFish.BigLootId getBigById(int targetId) {
		for (LiteFish.BigLootId bigLoot : LiteFish.data.bigLootId) {
			if (bigLoot.id == targetId) {
				return bigLoot;
			}
		}
		return null; // Если объект с заданным ID не найден
	}

	public static void printLootMap(Player player, ArrayList<LiteFish.Drop>[] dropDataList){
		player.sendMessage("--------------");
		player.sendMessage(lang("chat.dropMap"));

		// The order matches rarityId, from 0 (common) to 4 (immortal).
		String[] rarityNames = {
			lang("gui.rarity.common"),
			lang("gui.rarity.rare"),
			lang("gui.rarity.epic"),
			lang("gui.rarity.legendary"),
			lang("gui.rarity.immortal")
		};

		// The loop always runs five times, so dropDataList must hold at least five lists.
		for(int i = 0; i < 5; i++){
			TextComponent rareComponent = new TextComponent(rarityNames[i]); // Устанавливаем текст
			rareComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(Utils.lang("gui.addItem"))})); // Устанавливаем действие при наведении и текст
			// Clicking a rarity runs /lfish loot add i, which Commands turns into the add-item GUI
			// for that rarity.
			rareComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lfish loot add " + i));
		
        	player.spigot().sendMessage(rareComponent);

			for(LiteFish.Drop el : dropDataList[i]){
				// BARREL is the fallback type for drops with no stored item, so their group and
				// big-loot lines show BARREL.
				ItemStack is = new ItemStack(Material.BARREL);
				// One drop can print up to three lines (stored item, big loot, group), and chance
				// is a fraction, so 0.25 shows as 25.0%.
				if (el.dataBase64 != null){
					is = Utils.itemStackFromBase64(el.dataBase64);
					player.sendMessage("  \u00a7r-" + is.getType() +  " " + el.giveExp + "Exp, " + el.health + " Health, " + (el.chance*100) + "%");
				}

				if (el.bigDropId != -1){
					player.sendMessage("  \u00a7r-" + is.getType() +  " " + el.giveExp + "Exp, " + el.health + " Health, " + (el.chance*100) + "%, " + lang("gui.bigLootID") + el.bigDropId);
				}

				if (el.groupDropId != -1){
					player.sendMessage("  \u00a7r-" + is.getType() +  " " + el.giveExp + "Exp, " + el.health + " Health, " + (el.chance*100) + "%, " + lang("gui.groupLootID") + el.groupDropId);
				}

			}
		}



	}

	/**
	 * Any decoding or deserialising failure is printed and returns null, which callers must
	 * handle.
	 */
	public static ItemStack itemStackFromBase64(String data) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decode(data));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
            ItemStack item  = (ItemStack) dataInput.readObject();
            dataInput.close();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Serialisation failures are rethrown as IllegalStateException that keeps the original cause.
	 */
	public static String itemStackToBase64(ItemStack item) throws IllegalStateException {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
			
			dataOutput.writeObject(item);
			dataOutput.close();

			return new String(Base64Coder.encode(outputStream.toByteArray()));
        } catch (Exception e) {
            throw new IllegalStateException("Unable to save item stacks.", e);
        }
	}


}
