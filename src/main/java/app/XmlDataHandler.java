/*
 * Turns an XML dataset into database rows while a SAX parser reads it, writing each row as soon as
 * its start tag is seen, so rows are written in document order. The constructor builds one DAO per
 * table over the same SQLiteDatabase, with the session account passed to the DAOs that take one.
 * startElement then picks a branch by element local name, fills a fresh model object from the
 * tag's attributes and inserts it. The one piece of state shared between elements is the most
 * recent FoodItem: IngestedType elements need an earlier Ingested element, and IngestedCategory
 * uses it when one exists.
 */
package app;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import analysis.IngestedCategoryDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedTypeDao;
import analysis.IngestedTypeDao;
import analysis.ReactionEventTypeDao;
import analysis.ServingSizeDao;
import analysis.UserRepository;
import app.model.Account;
import app.model.CloudStatus;
import app.model.EventType;
import app.model.FoodItem;
import app.model.NamedValue;
import app.model.ServingSize;
import app.model.SortableRecord;
import app.model.SymptomType;
import app.model.TimedKey;
import app.model.UserSettings;

public class XmlDataHandler extends DefaultHandler
{
    /**
     * Each DAO wraps the database handed to the constructor, so every insert made while parsing
     * goes to that one database.
     */
    IngestedItemDao ingestedDao; 
    IngestedEventTypeDao eventTypeDao;
    IngestedCategoryDao categoryDao;
    UserRepository userDao;
    private ReactionEventTypeDao reactionDao;
    IngestedTypeDao ingestedTypeDao;
    IngestedToIngestedTypeDao ingestedTypeLinkDao;
    ServingSizeDao servingSizeDao;

	/**
	 * These hold the object built for the latest element of each kind; only currentIngested is
	 * read again by later elements, the rest are overwritten on each match.
	 */
	private UserSettings currentUser;
	private EventType currentEventType;
	private FoodItem currentIngested;
	private NamedValue currentIngestedType;
	private TimedKey currentIngestedTypeLink;

    private SymptomType currentReaction;
    private SortableRecord currentCategory;
    private ServingSize currentServingSize;

    //Used to get data within tags
    Boolean inText = false;
    String text =null;

    public XmlDataHandler(SQLiteDatabase db, Account sessionAccount)
    {
        ingestedDao = new IngestedItemDao(db, sessionAccount);
        eventTypeDao = new IngestedEventTypeDao(db);
        categoryDao = new IngestedCategoryDao(db);
        userDao = new UserRepository(db, sessionAccount);
        reactionDao = new ReactionEventTypeDao(db, sessionAccount);
        ingestedTypeDao = new IngestedTypeDao(db);
        ingestedTypeLinkDao = new IngestedToIngestedTypeDao(db);
        servingSizeDao = new ServingSizeDao(db, sessionAccount);
    }

    /**
     * The flag is cleared after the first call, so only the first chunk of characters after a
     * start tag is stored in text and any further chunks for that element are ignored.
     */
    @Override
    public void characters(char ch[], int start, int length)
    {
        if (inText == true) {
            text = new String(ch, start, length);
            inText= false;
        }
    }


    @Override
    public void endElement(String uri, String localName, String qName)
    {
        inText =false;
    }

    /**
     * Elements are matched by local name, which the parser fills only when it is namespace aware;
     * unmatched names just set inText and add no row.
     */
    @Override
    public void startElement(String uri, String localName , String qName, Attributes attr)
    {
        inText =true;
        //Creating a new instance of object

        if (localName.equals("User")){
            currentUser = new UserSettings();
            //Retrieving data, which are contained in attributes
            currentUser.username = attr.getValue("username");
            currentUser.accessToken  = attr.getValue("password");
            // Integer.valueOf throws NumberFormatException if the analysiswindow attribute is
            // missing or not a whole number, so the User element must carry it.
            String value = (attr.getValue("analysiswindow"));

            currentUser.goalType = Integer.valueOf(value);

            userDao.insert(currentUser);
        } else if (localName.equals("IngestedEventType")){
            currentEventType = new EventType();
            currentEventType.name = attr.getValue("name");
            String value = (attr.getValue("position"));
            currentEventType.position = Integer.valueOf(value);
            currentEventType.createdAt = 0;
            currentEventType.updatedAt = 0;
            eventTypeDao.insert(currentEventType);
        } else if (localName.equals("Ingested")){
            currentIngested = new FoodItem();
            // Items loaded here are marked as already in the cloud, with sync status 1 and
            // creation time set to the moment of parsing.
            currentIngested.cloudStatus = CloudStatus.INCLOUD.ordinal();
            currentIngested.creationDate = new Date().getTime();
            currentIngested.syncStatus = 1;
            currentIngested.uuid = attr.getValue("uuid");
            currentIngested.name = attr.getValue("name");
            // Any value other than YES, in any case, gives false; a missing isItem attribute makes
            // equalsIgnoreCase throw, so the attribute is required.
            String value = (attr.getValue("isItem"));
            if (value.equalsIgnoreCase("YES")) {
                currentIngested.ingredientOnly = true;
            } else {
                currentIngested.ingredientOnly = false;
            }
            currentIngested.builtIn = true;
            currentIngested.updatedAt = 0;

            // The row id returned by the insert is kept on the item so a later IngestedCategory
            // element can update this same row by id.
            currentIngested.id = ingestedDao.insert(currentIngested);
        } else if (localName.equals("IngestedType")){
            currentIngestedType = new NamedValue();
            currentIngestedType.value = attr.getValue("name");
            currentIngestedType.updatedAt = 0;
            // The new type's row id is stored as the link's timestamp and the link key is the uuid
            // of the latest Ingested item, so an IngestedType element placed before any Ingested
            // element fails on the null item.
            long id = ingestedTypeDao.insert(currentIngestedType);
            currentIngestedTypeLink = new TimedKey();
            currentIngestedTypeLink.key = currentIngested.uuid;
            currentIngestedTypeLink.timestamp = id;
            ingestedTypeLinkDao.insert(currentIngestedTypeLink);
        }  else if (localName.equals("ReactionEventType")){
            // The name is wrapped in double quotes inside a raw WHERE term; a reaction is only
            // inserted when no row with that name exists, so repeated loads skip duplicates.
            String queryTerm1 = "name=\"" + attr.getValue("name") + "\"";
            List<SymptomType> original = reactionDao.queryWhere(queryTerm1);
            if (original.size() < 1) {
                currentReaction = new SymptomType();
                currentReaction.uuid = attr.getValue("uuid");
                // Date(0) sets lastModified to the epoch.
                currentReaction.lastModified = new Date(0);
                currentReaction.syncStatus = 1;
                // Each optional attribute is applied only when present, otherwise the field keeps
                // its default; several attributes land in differently named fields, for example
                // isarchived sets isBuiltIn and reportcount sets weight.
                String endValue = (attr.getValue("isarchived"));
                if (endValue != null) {
                    currentReaction.isBuiltIn = Boolean.valueOf(endValue);
                }
                endValue = (attr.getValue("isselected"));
                if (endValue != null) {
                    currentReaction.isVisible = Boolean.valueOf(endValue);
                }
                endValue = (attr.getValue("issymptom"));
                if (endValue != null) {
                    currentReaction.isSymptom = Boolean.valueOf(endValue);
                }
                endValue = (attr.getValue("lastanalysis"));
                if (endValue != null) {
                    currentReaction.isTracked = Boolean.valueOf(endValue);
                }
                currentReaction.name = attr.getValue("name");
                endValue = (attr.getValue("position"));
                if (endValue != null) {
                    currentReaction.position = Integer.valueOf(endValue);
                }
                endValue = (attr.getValue("reportcount"));
                if (endValue != null) {
                    currentReaction.weight = Integer.valueOf(endValue);
                }
                // Group and category ids are fixed at zero for every reaction inserted here.
                currentReaction.groupId = 0L;
                currentReaction.categoryId = 0L;
                reactionDao.insert(currentReaction);
            }
        } else if (localName.equals("IngestedCategory")){
            String queryTerm1 = "name=\"" + attr.getValue("name") + "\"";
            List<SortableRecord> original = categoryDao.query(queryTerm1);
            // A new category is inserted only when none with that name exists, and in that branch
            // the current item is not linked to it; when one exists and an item has been parsed,
            // that item's category is set to the existing row's id and the item row is updated.
            if (original.size() < 1) {
                currentCategory = new SortableRecord();
                currentCategory.name = attr.getValue("name");
                String value = (attr.getValue("position"));
                currentCategory.sortOrder = Integer.valueOf(value);
                currentCategory.createdAt = 0l;
                categoryDao.insert(currentCategory);
            } else if (currentIngested != null) {
                SortableRecord cat = original.get(0);
                currentIngested.category = cat.id;
                ingestedDao.updateById(currentIngested, currentIngested.id);
            }    
        } else if (localName.equals("ServingSize")){
            currentServingSize = new ServingSize();
            currentServingSize.uuid = attr.getValue("uuid");
            currentServingSize.lastModified = new Date(0);
            currentServingSize.syncStatus = 1;
            currentServingSize.type = attr.getValue("type");
            currentServingSize.system = attr.getValue("system");
            // Float.valueOf needs the size attribute; a missing one throws instead of defaulting.
            currentServingSize.size = Float.valueOf(attr.getValue("size"));
            currentServingSize.name = attr.getValue("name");;
            currentServingSize.abbreviation = attr.getValue("abbreviation");;
            // Boolean.valueOf returns true only for the text true in any case, so a missing
            // isFactory or isBase attribute gives false.
            currentServingSize.isFactory = Boolean.valueOf(attr.getValue("isFactory"));;
            currentServingSize.isBase = Boolean.valueOf(attr.getValue("isBase"));
            String value = (attr.getValue("baseMultiplier"));
            if (value != null) {
                currentServingSize.baseMultiplier = Float.valueOf(value);
            }
            // The base size and owning item are stored by uuid strings, and the countryCode and
            // languageCode attributes are kept in the group and description fields.
            currentServingSize.baseServingSize = attr.getValue("baseServingSizeUUID");
            currentServingSize.item = attr.getValue("ingestedUUID");
            currentServingSize.group = attr.getValue("countryCode");
            currentServingSize.description = attr.getValue("languageCode");
            // Every serving size loaded through this handler is tagged with the source factory.
            currentServingSize.source = "factory";
            servingSizeDao.insert(currentServingSize);
        }
    }
}
