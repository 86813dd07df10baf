/*
 * Holds the string keys used to read JSON fields, grouped by feature under banner comments;
 * StrategyApplication also uses a few of them as Intent extra names. Every member is a public
 * static final String set from a literal, so Java inlines each value into the classes that use it,
 * and those classes must be recompiled after a value changes. Several constants share one value,
 * so the object a key is read from decides its meaning. The class holds no state and no methods.
 */
package com.renvirex.strategy;

/**
 * =======================
 * game json tag defines
 * =======================
 */
public class ParserDefines {

    /**
     * ==================
     *  response tags
     * ==================
     */
    public static final String TAG_RESULT = "result";
    /**
     * This group names the parts of a response envelope; TAG_STATUS has the same text as
     * TAG_PAYMENT_STATUS, so either constant reads the same field.
     */
    public static final String TAG_RESPONSE = "response";
    public static final String TAG_DATA = "data";
    public static final String TAG_STATUS = "status";
    public static final String TAG_ERROR = "error";
    public static final String TAG_WARNING = "warning";
    public static final String TAG_CODE = "code";

    /**
     * ================
     *  general tags
     * ================
     */
    public static final String TAG_GAMESERVER = "gameserver";
    /**
     * Same value as TAG_LOTTERY_CARD_IDENTIFIER and TAG_PAYMENTITEM_IDENTIFIER. JSON keys are
     * case-sensitive, so each constant must match the key's spelling exactly, including case.
     */
    public static final String TAG_IDENTIFIER = "identifier";
    public static final String TAG_ID = "id";
    public static final String TAG_URI = "uri";
    public static final String TAG_TIME = "time";
    public static final String TAG_DELAY = "delay";
    /**
     * All lower case, unlike TAG_LOTTERY_TIMELEFT which is "timeLeft"; the two read different JSON
     * keys and cannot stand in for each other.
     */
    public static final String TAG_TIMELEFT = "timeleft";
    public static final String TAG_SETTINGS = "settings";
    public static final String TAG_VALUE = "value";
    /**
     * Same value as TAG_LOTTERY_POSITION.
     */
    public static final String TAG_POSITION = "position";
    /**
     * TAG_POSITION_X and TAG_POSITION_Y carry the same text as TAG_MINIMAP_POSX and
     * TAG_MINIMAP_POSY, so a minimap entry and any other positioned object are read with identical
     * keys.
     */
    public static final String TAG_POSITION_X = "position_x";
    public static final String TAG_POSITION_Y = "position_y";
    public static final String TAG_X = "x";
    public static final String TAG_Y = "y";
    /**
     * StrategyApplication also uses this as the Intent extra name that carries a game error's
     * type, so the broadcast sender must put the type under this same string.
     */
    public static final String TAG_TYPE = "type";
    public static final String TAG_LEVEL = "level";
    public static final String TAG_NAME = "name";
    public static final String TAG_IMAGE = "image";
    public static final String TAG_RANGES = "ranges";
    /**
     * Key styles are mixed: list keys such as this one use camelCase while many field keys use
     * snake_case, so a new constant must copy its key exactly rather than follow a pattern.
     */
    public static final String TAG_BUILDING_LIST = "buildingList";
    public static final String TAG_PREMIUM = "premium";
    public static final String TAG_UNDER_SIEGE = "under_siege";
    public static final String TAG_CAN_START_SIEGE = "can_start_siege";
    public static final String TAG_ATTACK_COOLDOWN = "attack_cooldown";
    public static final String TAG_SIEGE_AMOUNT = "siege_amount";
    public static final String TAG_REMAINING_SIEGES = "remainingSieges";
    public static final String TAG_CATEGORY = "category";
    public static final String TAG_OWNER = "owner";
    public static final String TAG_ICON = "icon";
    /**
     * Same value as TAG_RESOURCE_AMOUNT, TAG_LOTTERY_CARD_AMOUNT and TAG_PAYMENTITEM_AMOUNT, four
     * names for one key.
     */
    public static final String TAG_AMOUNT = "amount";


    /**
     * ==============
     *  auth tags
     * ==============
     */
    public static final String TAG_BOOKMARK_ID = "bookmarkId";

    /**
     * ==============
     *  util tags
     * ==============
     */
    public static final String TAG_TOTAL = "total";
    public static final String TAG_ACTIVE = "active";

    /**
     * =================
     *  account tags
     * =================
     */
    public static final String TAG_ACCOUNTID = "accountId";
    /**
     * The account group mixes camelCase keys such as accountId with snake_case ones such as
     * avatar_id. StrategyApplication's ban handling uses its own lowercase "accountid" Intent
     * extra, not TAG_ACCOUNTID.
     */
    public static final String TAG_CREATED = "created";
    public static final String TAG_TIMESTAMP = "timestamp";
    public static final String TAG_EXPIRING = "expiring";
    public static final String TAG_BLOCKED = "blocked";
    public static final String TAG_INACTIVE = "inactive";
    public static final String TAG_AVATAR = "avatar";
    public static final String TAG_AVATAR_ID = "avatar_id";
    public static final String TAG_AVATAR_NAME = "avatar_name";
    /**
     * The constant name has an AVATAR prefix but the key is just "firstLogin".
     */
    public static final String TAG_AVATAR_FIRST_LOGIN = "firstLogin";
    public static final String TAG_ALLIANCE = "alliance";
    public static final String TAG_ALLIANCE_ID = "alliance_id";
    public static final String TAG_ALLIANCE_NAME = "alliance_name";
    /**
     * Same value as TAG_MINIMAP_ALLIANCE.
     */
    public static final String TAG_ALLIANCE_TAG = "alliance_tag";
    public static final String TAG_VETERAN = "veteran";
    public static final String TAG_VILLAGES = "villages";
    public static final String TAG_VILLAGE_LIST = "villageList";
    public static final String TAG_VILLAGE_ID = "village_id";
    public static final String TAG_FORTRESSES = "fortresses";
    public static final String TAG_FORTRESS_LIST = "fortressList";
    public static final String TAG_MORALE = "morale";
    public static final String TAG_DESERTION = "desertion";
    public static final String TAG_BONUS_LEVEL = "bonus_level";
    public static final String TAG_BONUS_DISTANCE = "bonus_distance";
    public static final String TAG_IS_AVATAR_BOOKMARKED = "isAvatarBookmarked";
    public static final String TAG_IS_ALLIANCE_BOOKMARKED = "isAllianceBookmarked";
    public static final String TAG_NEWNAME = "newName";
    public static final String TAG_COOLDOWNS = "cooldowns";
    public static final String TAG_NPCVILLAGES = "npcvillages";
    public static final String TAG_IS_LEADER = "isLeader";
    public static final String TAG_SCORE = "score";
    public static final String TAG_VERSION = "version";
    public static final String TAG_ACTIVE_SIEGES = "activeSieges";
    /**
     * These three minimap constants repeat the values of TAG_POSITION_X, TAG_POSITION_Y and
     * TAG_ALLIANCE_TAG; changing one of a pair without the other makes the two groups read
     * different keys.
     */
    public static final String TAG_MINIMAP_POSX = "position_x";
    public static final String TAG_MINIMAP_POSY = "position_y";
    public static final String TAG_MINIMAP_ALLIANCE = "alliance_tag";
    /**
     * The key is only "upgrade"; INFOS in the name has no counterpart in the value.
     */
    public static final String TAG_FORTRESS_UPGRADE_INFOS = "upgrade";
    public static final String TAG_FORTRESS_DONATION_ID = "donation_id";
    public static final String TAG_FORTRESS_DONATIONS = "donations";
    /**
     * Same value as TAG_RESOURCES, so donation resource arrays and other resource fields share one
     * key.
     */
    public static final String TAG_FORTRESS_DONATION_RESOURCE_ARRAY = "resources";
    public static final String TAG_FORTRESS_TAX_REVENUES = "tax_revenues";
    public static final String TAG_FORTRESS_REMAINING_SIEGE_TIME = "remaining_siege_time";

    public static final String TAG_FLAG = "flag";

    /**
     * ====================
     *  lottery tags
     * ====================
     */
    public static final String TAG_LOTTERY_REVEAL_COST = "revealCost";
    public static final String TAG_LOTTERY_UNITSTATS = "unitStats";
    /**
     * The unit stat keys are attack, defense, speed and bonus; the names say OFFENCE and DEFENCE
     * while the values use "attack" and the spelling "defense".
     */
    public static final String TAG_LOTTERY_UNIT_OFFENCE = "attack";
    public static final String TAG_LOTTERY_UNIT_DEFENCE = "defense";
    public static final String TAG_LOTTERY_UNIT_SPEED = "speed";
    /**
     * Same value as TAG_RESOURCE_INCOME_BONUS.
     */
    public static final String TAG_LOTTERY_UNIT_BONUS = "bonus";
    public static final String TAG_LOTTERY_DICECOST = "diceCost";
    public static final String TAG_LOTTERY_EXPECTED_COST = "expectedCost";
    public static final String TAG_LOTTERY_CARDLIST = "cardList";
    public static final String TAG_LOTTERY_CARD = "card";
    /**
     * TAG_LOTTERY_CARD_AMOUNT and TAG_LOTTERY_CARD_IDENTIFIER repeat TAG_AMOUNT and
     * TAG_IDENTIFIER, so a lottery card is read with the general keys.
     */
    public static final String TAG_LOTTERY_CARD_AMOUNT = "amount";
    public static final String TAG_LOTTERY_CARD_IDENTIFIER = "identifier";
    public static final String TAG_LOTTERY_ISPLAYING = "isPlaying";
    /**
     * The name says CANCEL but the key is "stopPlaying".
     */
    public static final String TAG_LOTTERY_CANCEL_PLAYING = "stopPlaying";
    public static final String TAG_LOTTERY_POSITION = "position";
    /**
     * Camel case "timeLeft", distinct from the lowercase "timeleft" of TAG_TIMELEFT.
     */
    public static final String TAG_LOTTERY_TIMELEFT = "timeLeft";

    /**
     * ====================
     *  gameround tags
     * ====================
     */
    public static final String TAG_GAMEROUNDID = "gameroundId";

    /**
     * ================
     *  combat tags
     * ================
     */
    public static final String TAG_ATTACKABLE = "attackable";
    public static final String TAG_ATTACK_COUNTDOWN = "attack_countdown";
    public static final String TAG_MAP = "map";
    public static final String TAG_OWN_ARMY = "ownArmy";
    public static final String TAG_TARGET = "target";
    public static final String TAG_ENEMY_ARMY = "enemyArmy";
    public static final String TAG_TILES = "tiles";
    /**
     * Layers are declared 1, 2, 3 and then 0; the order of declaration has no effect, since each
     * constant is read by name.
     */
    public static final String TAG_LAYER1 = "layer1";
    public static final String TAG_LAYER2 = "layer2";
    public static final String TAG_LAYER3 = "layer3";
    public static final String TAG_LAYER0 = "layer0";
    public static final String TAG_LABEL = "label";

    /**
     * ================
     *  combat raw json log tags
     * ================
     */
    public static final String TAG_COMBAT = "combat";
    public static final String TAG_FAIL = "fail";
    public static final String TAG_COMMANDO = "commando";
    public static final String TAG_DURATION = "duration";

    /**
     * ================
     *  ranking tags
     * ================
     */
    public static final String TAG_RANK = "rank";
    public static final String TAG_POPULATION = "population";
    public static final String TAG_ACHIEVEMENT_POINTS = "achievementPoints";
    public static final String TAG_ACHIEVEMENT_TYPE = "achievementType";
    public static final String TAG_STEP = "step";

    /**
     * ================
     *  ranking tags
     * ================
     */
    public static final String TAG_HAS_ATTACK_PROTECTION = "hasAttackProtection";
    /**
     * This group sits under a ranking banner but holds attack protection, event and open or
     * shutdown flags. The camelCase hasAttackProtection and the snake_case avatar and village
     * variants are three separate keys.
     */
    public static final String TAG_HAS_AVATAR_ATTACK_PROTECTION = "has_avatar_attack_protection";
    public static final String TAG_HAS_VILLAGE_ATTACK_PROTECTION = "has_village_attack_protection";
    /**
     * Same value as TAG_PAYMENTITEM_ISEVENT.
     */
    public static final String TAG_EVENT = "event";
    public static final String TAG_PERSONAL = "personal";
    public static final String TAG_SHUTDOWN = "shutdown";
    public static final String TAG_OPEN = "open";

    /**
     * ================
     *  resource tags
     * ================
     */
    public static final String TAG_RESOURCE = "resource";
    /**
     * "resources" here against "resource" in TAG_RESOURCE: a single letter separates two keys.
     */
    public static final String TAG_RESOURCES = "resources";
    public static final String TAG_RESOURCE_LIST = "resourceList";
    public static final String TAG_RESOURCENAME = "resourceName";
    public static final String TAG_RESOURCE_AMOUNT = "amount";
    public static final String TAG_RESOURCE_INCOME = "income";
    /**
     * The income keys basic, bonus, buff, village and tax name the parts of an income object.
     * "tax" recurs as TAG_RESOURCE_UPKEEP_TAX, so income tax and upkeep tax are told apart only by
     * the enclosing object.
     */
    public static final String TAG_RESOURCE_INCOME_BASIC = "basic";
    public static final String TAG_RESOURCE_INCOME_BONUS = "bonus";
    public static final String TAG_RESOURCE_INCOME_BUFF = "buff";
    public static final String TAG_RESOURCE_INCOME_VILLAGE = "village";
    public static final String TAG_RESOURCE_INCOME_TAX = "tax";
    public static final String TAG_RESOURCE_UPKEEP = "upkeep";
    public static final String TAG_RESOURCE_UPKEEP_TAX = "tax";
    public static final String TAG_RESOURCE_UPKEEP_UNIT = "unit";
    /**
     * Same value as TAG_POPULATION_LIMIT.
     */
    public static final String TAG_RESOURCE_LIMIT = "limit";
    public static final String TAG_RESOURCE_WOOD = "wood";
    public static final String TAG_RESOURCE_SULPHUR = "sulphur";
    public static final String TAG_RESOURCE_STONE = "stone";
    public static final String TAG_RESOURCE_FOOD = "food";
    public static final String TAG_RESOURCE_IRON = "iron";
    public static final String TAG_HAS_EXTRACT_BONUS = "has_extract_bonus";
    /**
     * The key is "buffList"; nothing in it says resource.
     */
    public static final String TAG_RESOURCE_BUFFS = "buffList";
    public static final String TAG_BUFF_RESOURCEBONUS = "resourcebonus";
    public static final String TAG_BUFF_COMMANDOBONUS = "commandobonus";
    /**
     * Source and target coordinates use their own prefixed keys rather than TAG_POSITION_X and
     * TAG_POSITION_Y, so both pairs can sit in one JSON object without clashing.
     */
    public static final String TAG_SOURCE_POSITION_X = "source_position_x";
    public static final String TAG_SOURCE_POSITION_Y = "source_position_y";
    public static final String TAG_SOURCE_TYPE = "source_type";
    public static final String TAG_TARGET_POSITION_X = "target_position_x";
    public static final String TAG_TARGET_POSITION_Y = "target_position_y";
    public static final String TAG_TARGET_TYPE = "target_type";
    /**
     * OWN maps to the attacker_ key and TARGET to the defender_ key, in line with the ATTACKER and
     * DEFENDER spy constants below.
     */
    public static final String TAG_FORTRESS_OWN_SUPPORT_BONUS = "attacker_support_bonus";
    public static final String TAG_FORTRESS_TARGET_SUPPORT_BONUS = "defender_support_bonus";
    public static final String TAG_FORTRESS_ATTACKER_SPY = "attacker_spy_amount";
    public static final String TAG_FORTRESS_DEFENDER_SPY = "defender_spy_amount";
    public static final String TAG_FORTRESS_MISSING_SPY = "missing_spy";
    public static final String TAG_FORTRESS_GARRISONED_UNITS = "garrisoned_units_amount";

    /**
     * ================
     *  event tags
     * ================
     */
    public static final String TAG_NOTIFICATION = "notification";
    public static final String TAG_TEXT = "text";
    public static final String TAG_BONUS_VALUE = "bonus_value";
    /**
     * Named TYPE, but the key is "bonus_identifier".
     */
    public static final String TAG_BONUS_TYPE = "bonus_identifier";

    /**
     * ====================
     *  reservation tags
     * ====================
     */
    public static final String TAG_RESERVATIONS = "reservations";
    /**
     * "endtime" and "endtimestamp" are separate keys. StrategyApplication uses TAG_ENDTIMESTAMP as
     * the Intent extra for a ban's end time and reads it with getIntExtra.
     */
    public static final String TAG_ENDTIME = "endtime";
    public static final String TAG_ENDTIMESTAMP = "endtimestamp";
    public static final String TAG_INTERVAL = "interval";
    public static final String TAG_PRODUCT_CURRENCY = "productCurrency";
    public static final String TAG_PRODUCT_PRICE = "productPrice";
    public static final String TAG_RAW_PRODUCT_PRICE = "rawProductPrice";

    /**
     * ================
     *  unit tags
     * ================
     */
    public static final String TAG_COST = "cost";
    public static final String TAG_PROGRESS = "progress";
    /**
     * The key is "lesstax", with no separator.
     */
    public static final String TAG_LESS_TAX = "lesstax";

    /**
     * ================
     *  unit tags
     * ================
     */
    public static final String TAG_TARGET_ID = "target_id";
    public static final String TAG_GARRISON_COUNT = "garrison_count";

    /**
     * ================
     *  session tags
     * ================
     */
    public static final String TAG_SESSION_HASH = "sessionhash";

    /**
     * ================
     *  session tags
     * ================
     */
    public static final String TAG_NONE = "none";

    /**
     * ================
     *  payment webservice tags
     * ================
     */
    public static final String TAG_PAYMENT_STATUS = "status";
    /**
     * Same value as TAG_MESSAGE in the mail attachment group, just as the payment status key
     * equals TAG_STATUS.
     */
    public static final String TAG_PAYMENT_MESSAGE = "message";
    public static final String TAG_PAYMENT_RECEIPT = "receipt";
    public static final String TAG_SIGNATURE = "signature";

    /**
     * ================
     *  payment items tags
     * ================
     */
    public static final String TAG_PAYMENTITEM_BASEIDENTIFIER = "baseidentifier";
    public static final String TAG_PAYMENTITEM_AMOUNT = "amount";
    public static final String TAG_PAYMENTITEM_IDENTIFIER = "identifier";
    /**
     * IS in the name has no counterpart in the value; the key is "event", the same as TAG_EVENT.
     */
    public static final String TAG_PAYMENTITEM_ISEVENT = "event";
    public static final String TAG_HAPPYHOUR = "happyhour";

    /**
     * ================
     *  fortress tags
     * ================
     */
    public static final String TAG_FORTRESS_UPGRADED = "upgraded";

    /**
     * ================
     *  population tags
     * ================
     */
    public static final String TAG_POPULATION_LIMIT = "limit";
    /**
     * The population keys are limit, free, bound and increase; "limit" is shared with
     * TAG_RESOURCE_LIMIT.
     */
    public static final String TAG_POPULATION_FREE = "free";
    public static final String TAG_POPULATION_BOUND = "bound";
    public static final String TAG_POPULATION_INCREASE = "increase";

    /**
     * ================
     *  timezone/date tags
     * ================
     */
    public static final String TAG_REASON = "reason";

    /**
     * =============
     *  google tags
     * =============
     */
    public static final String TAG_GOOGLE_TOKEN = "token";

    /**
     * ================
     *  android-push notification tags
     * ================
     */
    public static final String TAG_NOTIFICATION_TOKEN = "token";
    /**
     * Same "token" value as TAG_GOOGLE_TOKEN in the group just above.
     */
    public static final String TAG_DEVICE_IDENTIFIER = "device_identifier";

    /**
     * ================
     *  flash sale tags
     * ================
     */
    public static final String TAG_FINISHED = "finished";
    /**
     * These keys are lowercase words written without separators, "inprogress" included.
     */
    public static final String TAG_IDLE = "idle";
    public static final String TAG_INPROGRESS = "inprogress";
    public static final String TAG_TITLE = "title";
    public static final String TAG_PROGRESS_TOTAL = "progressTotal";
    public static final String TAG_PROGRESS_LEFT = "progressLeft";

    /**
     * =========================
     *  wof tags
     * =========================
     */
    public static final String TAG_REWARD_TYPE = "rewardType";
    public static final String TAG_REWARD_AMOUNT = "rewardAmount";

    /**
     * =========================
     *  mail attachment tags
     * =========================
     */
    public static final String TAG_MESSAGE = "message";
    /**
     * TAG_MESSAGE repeats TAG_PAYMENT_MESSAGE; TAG_LINK has no twin.
     */
    public static final String TAG_LINK = "link";
}
