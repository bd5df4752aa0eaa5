/*
 * Describes one playable sound and holds two hard-coded sound catalogues. Instances come either
 * from mapped database or JSON data, which fill the public fields and skip unknown keys, or from
 * the static builders, which chain the fluent setters to set name, comments, id and sometimes
 * type. GetAllSounds(SoundCategory) picks a catalogue by category name, while GetAllSounds() and
 * GetSound work on a separate, smaller list that has asset URLs. The preview image is read lazily
 * from app assets by id and kept in a transient field, so it is not serialized and is reloaded
 * after deserialization.
 */
package com.braritia.twiddle.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unknown keys in stored Firebase or JSON data are skipped instead of failing the mapping. Both
 * mappers fill the public fields and rely on the implicit no-argument constructor.
 */
@com.google.firebase.database.IgnoreExtraProperties
@JsonIgnoreProperties(ignoreUnknown = true)
public class Sound implements Serializable {

    public float volume;
    public String androidUrl;
    public String soundUrl;
    public String position;

    /**
     * Private and reached only through getCategory and setCategory. The category catalogue builder
     * never sets it, so those sounds report null until SoundCategory stamps its id onto them.
     */
    private String category;
    /**
     * Free text for each sound. The category catalogue sets it to an empty string rather than null
     * for entries without text, and getDeviceSounds stores the artist here.
     */
    public String comments;
    /**
     * When countriesAllowed is non-null, it alone decides availability; countriesForbidden is
     * consulted only when the allow list is null (see SoundCategory.isAllowedForThisCountry).
     */
    public List<String> countriesAllowed;
    public List<String> countriesForbidden;

    public String imageUrl;
    public String imageSmallUrl;
    public byte[] imageBytes;
    public List<String> musicProviders;

    /**
     * The id doubles as the asset file stem for the preview image, so getImage opens "<id>.jpg".
     * SoundCategory overwrites it with the sound's map key.
     */
    private String id;
    /**
     * transient keeps the Drawable out of Java serialization, so after a round trip it is null and
     * getImage loads it again.
     */
    private transient Drawable image;

    public String name;
    public float fadeOut;
    public float fadeIn;
    public float length;
    public boolean isSong;
    public boolean isSensitive;
    public boolean isPremium;
    /**
     * SoundCategory.shouldHideSound removes hidden sounds from a category. isPremium and
     * isSensitive take no part in that check.
     */
    public boolean isHidden = false;
    public String owner;
    public ArrayList<String> tags;

    public boolean toBeShrinked;

    /**
     * SoundCategory's serial-number sort orders sounds ascending by this value. It defaults to 0,
     * so unnumbered sounds sort together.
     */
    public int serialNumber = 0;

    /**
     * Boxed Boolean initialised to false, so getIsAsset returns false rather than null unless null
     * is set explicitly through setIsAsset.
     */
    private Boolean isAsset = false;

    /**
     * Paid sounds are filtered out of categories by SoundCategory.shouldHideSound, just like
     * hidden ones.
     */
    public boolean isPaid = false;

    /**
     * File extension including the leading dot. It defaults to ".mp3", is switched to ".wav" for
     * two Horror catalogue entries, and is set to the detected extension for device files.
     */
    private String type = ".mp3";

    /**
     * Builds a fresh list on every call, for the catalogue whose case label equals the category's
     * name. Matching is exact and case-sensitive, so "funny" or any unknown name falls through the
     * switch and returns an empty list. A null name throws NullPointerException, because switching
     * on a null String does. Entries carry only name, comments and id, with type changed on two of
     * them; soundUrl and category stay null.
     */
    public static ArrayList<Sound> GetAllSounds(SoundCategory category) {
        ArrayList<Sound> sounds = new ArrayList<Sound>();

        switch (category.getName()) {
            // Sixteen entries. dun_dun, crowd_laughing, applause, attack, bomb and fart also
            // appear as ids in the no-argument GetAllSounds list, so GetSound can resolve those
            // ids but none of the other Funny ids.
            case "Funny":
                sounds.add(new Sound()
                        .setComments("")
                        .setName("Dun Dun")
                        .setId("dun_dun")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Sad Trombone")
                        .setId("sad_trombone")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Joke Sting")
                        .setId("joke_sting")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Party Rock Anthem")
                        .setId("party_rock_anthem")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Crowd Laughing")
                        .setId("crowd_laughing")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Maniacal Witches Laugh")
                        .setId("witches")
                );

                sounds.add(new Sound()
                        .setComments("Peter De Lang")
                        .setName("Hahaha")
                        .setId("hahaha")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Claps")
                        .setId("claps")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Applause")
                        .setId("applause")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Attack")
                        .setId("attack")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Punches")
                        .setId("punches")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Punch")
                        .setId("punch")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Bomb")
                        .setId("bomb")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Person Farting")
                        .setId("fart")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Wet Fart")
                        .setId("wet_fart")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Quick Fart")
                        .setId("quick_fart")
                );

                // Each case ends in break; without it, control would fall into the next case and
                // append that category's sounds as well.
                break;

            // Twelve entries. Only heroic also exists in the no-argument list, so GetSound returns
            // null for every other Cinematic id.
            case "Cinematic":
                sounds.add(new Sound()
                        .setComments("")
                        .setName("Heroic")
                        .setId("heroic")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Inspiring")
                        .setId("inspiring")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("News Cast")
                        .setId("news_cast")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Energetic Upbeat Rock")
                        .setId("upbeat_rock")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Dynasty")
                        .setId("dynasty")
                );

                sounds.add(new Sound()
                        .setComments("Rocky Tribute")
                        .setName("Eye of the Tiger")
                        .setId("eye_of_the_tiger")
                );

                sounds.add(new Sound()
                        .setComments("Theme Song")
                        .setName("The Magnificent Seven")
                        .setId("the_magnificent_seven")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Fun Quirky Retro")
                        .setId("quirky")
                );

                sounds.add(new Sound()
                        .setComments("Swingle Singers")
                        .setName("Bach aria 4° Corda")
                        .setId("bach_aria")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Dooper than Doop")
                        .setId("dooper_than_doop")
                );

                sounds.add(new Sound()
                        .setComments("Quincy Jones")
                        .setName("Sould Bossa Nova")
                        .setId("sould_bossa")
                );

                sounds.add(new Sound()
                        .setComments("The Blues Brothers")
                        .setName("Everybody Needs Somebody to Love")
                        .setId("somebody_to_love")
                );
                break;

            // Twelve entries. tarzan and laugh share ids with the no-argument list, but that
            // list's laugh is a different sound filed under Funny, so GetSound("laugh") returns
            // that one and not Cartoon Laugh.
            case "Cartoon":
                sounds.add(new Sound()
                        .setComments("")
                        .setName("Old Movie Piano")
                        .setId("piano")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Cling")
                        .setId("cling")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Tarzan Cough")
                        .setId("tarzan")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Old Movie Ragtime Piano")
                        .setId("ragtime_piano")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Bike Horn")
                        .setId("horn")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Cartoon Laugh")
                        .setId("laugh")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Boxing Arena")
                        .setId("boxing")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Ticking Bomb")
                        .setId("ticking_bomb")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Breakdishes")
                        .setId("breakdishes")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Bubbles")
                        .setId("bubbles")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Cartoon Hilarious Laughter")
                        .setId("laughter")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Mouth Blowing")
                        .setId("blowing")
                );
                break;

            // Twelve entries, none of whose ids occur in the no-argument list, so GetSound returns
            // null for every Fashion id.
            case "Fashion":
                sounds.add(new Sound()
                        .setComments("Antarctic")
                        .setName("Couture")
                        .setId("couture_antarctic")
                );

                sounds.add(new Sound()
                        .setComments("99 Souls")
                        .setName("The Girl is Mine")
                        .setId("the_girl_is_mine")
                );

                sounds.add(new Sound()
                        .setComments("MKTO")
                        .setName("Classic")
                        .setId("classic_mkto")
                );

                sounds.add(new Sound()
                        .setComments("Black Van")
                        .setName("Inside (Oliver Remix)")
                        .setId("black_van_inside")
                );

                sounds.add(new Sound()
                        .setComments("Le Praisir ft Shawn Lee")
                        .setName("Souleance")
                        .setId("le_plaisir")
                );

                sounds.add(new Sound()
                        .setComments("Andrew McMahon in the Wilderness")
                        .setName("So Close")
                        .setId("so_close")
                );

                sounds.add(new Sound()
                        .setComments("Mousse T feat. Emma Lanford")
                        .setName("Is it Cos I'm Cool")
                        .setId("is_it_cos_im_cool")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("World Fashion")
                        .setId("fashion")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Fashion Week")
                        .setId("fashion_week")
                );

                sounds.add(new Sound()
                        .setComments("Texas")
                        .setName("Inner Smile")
                        .setId("inner_smile")
                );

                sounds.add(new Sound()
                        .setComments("The Rolling Stones")
                        .setName("Doo Doo Doo Doo (Heartbreaker)")
                        .setId("doo_doo")
                );

                sounds.add(new Sound()
                        .setComments("Herbie Hancock")
                        .setName("Rockit")
                        .setId("rockit")
                );
                break;

            // Twelve entries, none of whose ids occur in the no-argument list. That list's scream
            // uses the id scream_female, so GetSound("scream") returns null.
            case "Horror":
                sounds.add(new Sound()
                        .setComments("")
                        .setName("Horror Violin")
                        .setId("violin")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Haunted House Organ")
                        .setId("house_organ")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Evil Laugh Male")
                        .setId("evil_laugh_man")
                );

                // setType comes before setId here; the order of fluent setters does not matter,
                // because each one only assigns its own field and returns this. This entry and the
                // tick-tock entry below are the only ones in this catalogue switched to ".wav".
                sounds.add(new Sound()
                        .setComments("")
                        .setName("Clock Tower Bell")
                        .setType(".wav")
                        .setId("tower_bell")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Incoming Suspense")
                        .setId("suspense")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Scary Organ")
                        .setId("scary_organ")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Evil Laugh Cackle")
                        .setId("evil_laugh")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Horror Clock Tick Tock")
                        .setType(".wav")
                        .setId("clock_tick")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Scream")
                        .setId("scream")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Wolf Howl")
                        .setId("wolf")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Haunted House Horror - Halloween Sound Effects.mp3")
                        .setId("haunted_house")
                );

                sounds.add(new Sound()
                        .setComments("")
                        .setName("Scary Rise")
                        .setId("scary_rise")
                );
                break;
        }

        // Reached for every category name, matched or not; an unmatched name yields the empty list
        // allocated above.
        return sounds;
    }

    /**
     * Linear search over a newly built no-argument list, returning the first sound whose id equals
     * the argument, or null when none does. The list is rebuilt on each call, so every result is a
     * fresh object and changes to it are not seen by later lookups. Example: GetSound("tarzan")
     * returns the Cartoon Tarzan with its asset URL, while GetSound("sad_trombone") returns null
     * because that id exists only in the category catalogue.
     */
    public static Sound GetSound(String id) {
        for(Sound sound : GetAllSounds()) {
            // equals is called on the list entry, not on the argument, and every entry in that
            // list has an id, so a null argument returns null instead of throwing.
            if (sound.getId().equals(id)) {
                return sound;
            }
        }

        return null;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returns the cached drawable, or on first use opens "<id>.jpg" from the app's assets and
     * caches it. On an IOException, for example when no image with that id is packaged, the stack
     * trace is printed and null is returned. The cache stays null, so the next call tries the
     * asset again.
     */
    public Drawable getImage(Context context) {
        if (image != null) {
            return image;
        } else {
            try {
                image = Drawable.createFromStream(context.getAssets().open(id + ".jpg"), null);
            } catch (IOException e) {
                e.printStackTrace();
                image = null;
            }

            return image;
        }
    }

    /**
     * Falls back to imageUrl when imageSmallUrl is null or empty, since TextUtils.isEmpty treats
     * both alike.
     */
    public String getImageSmallUrl() {
        return TextUtils.isEmpty(imageSmallUrl) ? imageUrl : imageSmallUrl;
    }

    public Boolean getIsAsset() {
        return isAsset;
    }

    public float getLength() { return length; }

    public String getName() { return name; }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getType() {
        return type;
    }

    /**
     * setCategory, setComments, setId, setName and setType return this so the builders can chain
     * them. setIsAsset, setLength and setSoundUrl return void, so in a chain they can only come
     * last.
     */
    public Sound setCategory(String category) {
        this.category = category;
        return this;
    }

    public Sound setComments(String comments) {
        this.comments = comments;
        return this;
    }

    public Sound setId(String id) {
        this.id = id;
        return this;
    }

    public void setIsAsset(Boolean isAsset) {
        this.isAsset = isAsset;
    }

    /**
     * SoundCategory.getDeviceSounds passes whole seconds here; for example, a 185432 ms track
     * becomes 185.0.
     */
    public void setLength(float length) {
        this.length = length;
    }

    public Sound setName(String name) {
        this.name = name;
        return this;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public Sound setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Builds a fresh list of twelve sounds on every call, separate from the per-category
     * catalogue, with each sound's category set by hand. Only the first eight objects built get a
     * soundUrl.
     */
    public static ArrayList<Sound> GetAllSounds() {
        ArrayList<Sound> sounds = new ArrayList<Sound>();

        Sound laugh = new Sound();
        laugh.setSoundUrl("file:///android_asset/laugh.wav");
        laugh.setComments("A funny laugh");
        laugh.setCategory("Funny");
        laugh.setName("Laugh");
        laugh.setId("laugh");

        Sound whistle = new Sound();
        whistle.setSoundUrl("file:///android_asset/whistle.wav");
        whistle.setComments("The sound of a whistle");
        whistle.setCategory("Funny");
        whistle.setName("Whistle");
        whistle.setId("whistle");

        Sound applause = new Sound();
        applause.setSoundUrl("file:///android_asset/applause.wav");
        applause.setComments("Sound for great achievements!");
        applause.setCategory("Cinematic");
        applause.setName("Applause");
        applause.setId("applause");

        Sound dundun = new Sound();
        dundun.setSoundUrl("file:///android_asset/dun_dun.wav");
        dundun.setComments("Introduction for the very best");
        dundun.setCategory("Cinematic");
        dundun.setName("Dun Dun");
        dundun.setId("dun_dun");
        dundun.setType(".mp3");

        Sound explosion = new Sound();
        explosion.setSoundUrl("file:///android_asset/explosion.wav");
        explosion.setCategory("Cinematic");
        explosion.setName("Explosion");
        explosion.setComments("A destructive sound!");
        explosion.setId("explosion");

        Sound fart = new Sound();
        fart.setSoundUrl("file:///android_asset/fart.wav");
        fart.setCategory("Funny");
        fart.setComments("Oops!");
        fart.setName("Fart");
        fart.setId("fart");

        Sound scream = new Sound();
        scream.setSoundUrl("file:///android_asset/scream_female.wav");
        scream.setCategory("Horror");
        scream.setName("Female Scream");
        scream.setComments("Preparing a horror clip?");
        scream.setId("scream_female");

        Sound tarzan = new Sound();
        tarzan.setSoundUrl("file:///android_asset/tarzan.wav");
        tarzan.setCategory("Cartoon");
        tarzan.setName("Tarzan");
        tarzan.setComments("A sound from the jungle!");
        tarzan.setId("tarzan");

        // From here on no soundUrl is set, so getSoundUrl returns null for crowd_laughing, heroic,
        // attack and bomb.
        Sound crowdLaughing = new Sound();
        crowdLaughing.setCategory("Funny");
        crowdLaughing.setName("Crowd Laughing");
        crowdLaughing.setComments("Listen to the laughing of a crowd");
        crowdLaughing.setId("crowd_laughing");
        crowdLaughing.setType(".mp3");

        Sound heroic = new Sound();
        heroic.setCategory("Cinematic");
        heroic.setName("Heroic");
        heroic.setComments("Get ready for big things");
        heroic.setId("heroic");
        heroic.setType(".mp3");

        Sound attack = new Sound();
        attack.setCategory("Funny");
        attack.setName("Attack");
        attack.setComments("Attack!!!!");
        attack.setId("attack");
        attack.setType(".mp3");

        Sound bomb = new Sound();
        bomb.setCategory("Funny");
        bomb.setName("Bomb");
        bomb.setComments("Drop the bomb!");
        bomb.setId("bomb");
        bomb.setType(".mp3");

        // List order comes from these add calls, not from the order the objects were built:
        // applause is first, laugh and whistle are last. GetSound returns the first id match in
        // this order.
        sounds.add(applause);
        sounds.add(dundun);
        sounds.add(explosion);
        sounds.add(fart);
        sounds.add(scream);
        sounds.add(tarzan);
        sounds.add(crowdLaughing);
        sounds.add(heroic);
        sounds.add(attack);
        sounds.add(bomb);
        sounds.add(laugh);
        sounds.add(whistle);

        return sounds;
    }
}
