/*
 * Holds one contact as lists of items (raw ids, contact ids, names, mobile numbers, numbers,
 * emails), where each item carries a contact count and a last-contact time. The add methods build
 * these lists lazily through addToList, and the getBest methods choose one item per list with
 * getMostContactedRecently, cache it and flag it with setIsBest. areSame and merge let callers
 * detect duplicate contacts and fold them together, and toJsonString and fromJsonString convert a
 * contact to and from a JSON object. A list stays null until its first item arrives, so callers of
 * the list getters must handle null.
 */
package com.mivinix.mastermind.model.datatype;

import com.mivinix.mastermind.model.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactData {
    private static final String TAG = "ContactData";

    private static final String JSON_ID = "id";
    private static final String JSON_RAW_IDS = "rawIds";
    private static final String JSON_NAMES = "names";
    private static final String JSON_NUMBERS = "numbers";
    private static final String JSON_EMAILS = "emails";
    private static final String JSON_STARRED = "starred";

    /**
     * Set from the constructor argument and written to JSON under "id".
     */
    private String id;
    private List<ContactItemData> rawIds = null;
    private List<ContactItemData> contactIds = null;
    private List<ContactItemData> names = null;
    private List<ContactItemData> mobileNumbers = null;
    private List<ContactItemData> numbers = null;
    private List<ContactItemData> emails = null;
    private boolean starred;

    /**
     * Caches filled on the first matching getBest call and reused afterwards; later adds or merges
     * do not recompute them. Being transient, they are not written to JSON.
     */
    private transient ContactItemData bestName = null;
    private transient ContactItemData bestMobileNumber = null;
    private transient ContactItemData bestNumber = null;
    private transient ContactItemData bestEmail = null;

    public ContactData(String rawId) {
        id = rawId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean hasRawId() {
        return has(rawIds);
    }

    public void addRawId(String value, int timesContacted, long lastTimeContacted) {
        addRawId(new ContactItemData(value, timesContacted, lastTimeContacted));
    }

    public void addRawId(ContactItemData rawId) {
        rawIds = addToList(rawIds, rawId);
    }

    public List<ContactItemData> getRawIds() {
        return rawIds;
    }

    public boolean hasContactId() {
        return has(contactIds);
    }

    public void addContactId(String value, int timesContacted, long lastTimeContacted) {
        addContactId(new ContactItemData(value, timesContacted, lastTimeContacted));
    }

    public void addContactId(ContactItemData contactId) {
        contactIds = addToList(contactIds, contactId);
    }

    public List<ContactItemData> getContactIds() {
        return contactIds;
    }

    public boolean hasName() {
        return has(names);
    }

    public void addName(String value, int timesContacted, long lastTimeContacted) {
        addName(new ContactItemData(value, timesContacted, lastTimeContacted));
    }

    public void addName(ContactItemData name) {
        names = addToList(names, name);
    }

    /**
     * Starts from the most-used recent name. If that name contains anything but letters, spaces,
     * apostrophes and hyphens, the method rescans for progressively longer letter-only names. For
     * example, with "J.Smith" (most used), "Jo" and "Jonathan Smith", "J.Smith" fails the pattern,
     * "Jo" becomes best, and "Jonathan Smith" replaces it because it is longer and matches.
     */
    public String getBestName() {
        if (bestName != null) {
            return bestName.getValue();
        }

        if (!hasName()) {
            return null;
        }

        bestName = getMostContactedRecently(names, true);
        if (!bestName.getValue().matches("^(?i)[\\p{L} '-]+$")) {
            bestName = null;
            ContactItemData longSingleWordName = null;
            ContactItemData fallbackName = null;
            for (ContactItemData contactItem : names) {
                contactItem.setIsBest(false);
                String value = contactItem.getValue();
                if (bestName == null || value.length() > bestName.getValue().length()) { // Only consider names longer than the current best
                    if (value.matches("^(?i)[\\p{L} '-]+$")) {
                        // A single word of 10 or more characters is kept only as a second choice,
                        // used when no other matching name is found.
                        if (value.length() >= 10 && !value.contains(" ")) {
                            longSingleWordName = contactItem;
                        } else {
                            bestName = contactItem;
                        }
                    }
                    // Tracks the last name that was longer than the current best, whether or not
                    // it matches, so some name is always returned.
                    fallbackName = contactItem; // Incase we dont have a better one
                }
            }

            if (bestName == null) {
                bestName = longSingleWordName != null ? longSingleWordName : fallbackName;
            }
        }

        // The rescan cleared every flag, so only the chosen name ends up marked as best.
        bestName.setIsBest(true);
        return bestName.getValue();
    }

    public List<ContactItemData> getNames() {
        return names;
    }

    public boolean hasMobileNumber() {
        return has(mobileNumbers);
    }

    public void addMobileNumber(String value, int timesContacted, long lastTimeContacted) {
        // The number is normalized before it is stored, so areSame and the JSON output see only
        // the normalized form.
        addMobileNumber(new ContactItemData(ContactUtils.normalizePhoneNumber(value), timesContacted, lastTimeContacted));
    }

    public void addMobileNumber(ContactItemData mobileNumber) {
        mobileNumbers = addToList(mobileNumbers, mobileNumber);
    }

    public String getBestMobileNumber() {
        if (bestMobileNumber == null) {
            bestMobileNumber = getMostContactedRecently(mobileNumbers, true);
        }
        return bestMobileNumber != null ? bestMobileNumber.getValue() : null;
    }

    public List<ContactItemData> getMobileNumbers() {
        return mobileNumbers;
    }

    public boolean hasNumber() {
        return has(numbers);
    }

    public void addNumber(String value, int timesContacted, long lastTimeContacted) {
        addNumber(new ContactItemData(ContactUtils.normalizePhoneNumber(value), timesContacted, lastTimeContacted));
    }

    private void addNumber(ContactItemData number) {
        numbers = addToList(numbers, number);
    }

    public String getBestNumber() {
        if (bestNumber == null) {
            bestNumber = getMostContactedRecently(numbers, true);
        }
        return bestNumber != null ? bestNumber.getValue() : null;
    }

    public List<ContactItemData> getNumbers() {
        return numbers;
    }

    public boolean hasEmail() {
        return has(emails);
    }

    public void addEmail(String value, int timesContacted, long lastTimeContacted) {
        addEmail(new ContactItemData(value, timesContacted, lastTimeContacted));
    }

    public void addEmail(ContactItemData email) {
        emails = addToList(emails, email);
    }

    public String getBestEmail() {
        if (bestEmail == null) {
            bestEmail = getMostContactedRecently(emails, true);
        }
        return bestEmail != null ? bestEmail.getValue() : null;
    }

    public List<ContactItemData> getEmails() {
        return emails;
    }

    public void setStarred(boolean starred) {
        // The value is ORed in, so once a contact is starred it stays starred; passing false never
        // clears it.
        this.starred |= starred;
    }

    public boolean isStarred() {
        return starred;
    }

    /**
     * Checks run in order: raw ids, contact ids, names, numbers, emails. The first pair of lists
     * sharing any value, compared ignoring case, returns true. Mobile numbers and the starred flag
     * are not compared.
     */
    public boolean areSame(ContactData otherContact) {
        boolean isSame = false;

        // If any one of them has the same RawId, then they are the same.
        isSame = compareLists(rawIds, otherContact.rawIds);
        if (isSame) {
            return isSame;
        }

        // If any one of them has the same ContactId, then they are the same.
        isSame = compareLists(contactIds, otherContact.contactIds);
        if (isSame) {
            return isSame;
        }

        // If any one of them has the same Name, then they are the same.
        isSame = compareLists(names, otherContact.names);
        if (isSame) {
            return isSame;
        }

        // If any one of them has the same Number, then they are the same.
        isSame = compareLists(numbers, otherContact.numbers);
        if (isSame) {
            return isSame;
        }

        // If any one of them has the same Email, then they are the same.
        isSame = compareLists(emails, otherContact.emails);
        if (isSame) {
            return isSame;
        }

        return isSame;
    }

    /**
     * Folds each of the other contact's lists into the matching list here, and ORs in its starred
     * flag. The cached best items are left as they were.
     */
    public void merge(ContactData otherContact) {
        rawIds = merge(rawIds, otherContact.rawIds);
        contactIds = merge(contactIds, otherContact.contactIds);
        names = merge(names, otherContact.names);
        mobileNumbers = merge(mobileNumbers, otherContact.mobileNumbers);
        numbers = merge(numbers, otherContact.numbers);
        emails = merge(emails, otherContact.emails);
        setStarred(otherContact.starred);
    }

    /**
     * Writes id, names, numbers, raw ids, emails and starred; contact ids and mobile numbers are
     * not written. Each item carries its isBest flag. A JSON error is swallowed, and whatever was
     * added before it is returned.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(JSON_ID, id);

            if (hasName()) {
                jsonObject.put(JSON_NAMES, getJSONArray(getNames()));
            }

            if (hasNumber()) {
                jsonObject.put(JSON_NUMBERS, getJSONArray(getNumbers()));
            }

            if (hasRawId()) {
                jsonObject.put(JSON_RAW_IDS, getJSONArray(getRawIds()));
            }

            if (hasEmail()) {
                jsonObject.put(JSON_EMAILS, getJSONArray(getEmails()));
            }

            jsonObject.put(JSON_STARRED, starred);

        } catch (Exception e) {
        }

        return jsonObject.toString();
    }

    /**
     * Returns null when the string is not valid JSON or has no "id". Contact ids and mobile
     * numbers stay null, and the best caches are empty, so the first getBest call recomputes them.
     */
    public static ContactData fromJsonString(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            ContactData contactData = new ContactData(jsonObject.getString(JSON_ID));

            contactData.names = getList(jsonObject, JSON_NAMES);
            contactData.numbers = getList(jsonObject, JSON_NUMBERS);
            contactData.rawIds = getList(jsonObject, JSON_RAW_IDS);
            contactData.emails = getList(jsonObject, JSON_EMAILS);

            contactData.starred = jsonObject.optBoolean(JSON_STARRED, false);

            return contactData;
        } catch (Exception e) {

        }

        return null;

    }

    @Override
    public String toString() {
        return "Contact{" +
                "id='" + id + '\'' +
                ", rawIds=" + rawIds +
                ", contactIds=" + contactIds +
                ", names=" + names +
                ", mobileNumbers=" + mobileNumbers +
                ", numbers=" + numbers +
                ", emails=" + emails +
                ", starred=" + starred +
                '}';
    }

    /**
     * Scans in list order and only takes an item whose count is strictly above the current best's,
     * so ties keep the earlier item. A recent winner beats the overall winner. For example, with B
     * (3 contacts, recent) then A (5, a year ago), B becomes the recent best and A the overall
     * best, so B is returned. With A listed first, B is never taken, so A is returned.
     */
    private ContactItemData getMostContactedRecently(List<ContactItemData> list, boolean setIsBest) {
        if (!has(list)) {
            return null;
        }

        // 180 days back from now, in milliseconds; items last contacted after this count as
        // recent.
        long minUpdatedTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(180); // 6 months ago

        ContactItemData recentBestItem = null;
        ContactItemData bestItem = null;
        for (ContactItemData item : list) {
            if (setIsBest) {
                item.setIsBest(false);
            }

            if (bestItem == null || item.getTimesContacted() > bestItem.getTimesContacted()) {
                if (item.getLastTimeContacted() > minUpdatedTime) {
                    recentBestItem = bestItem = item;
                } else {
                    bestItem = item;
                }
            }
        }

        if (recentBestItem != null) {
            bestItem = recentBestItem;
        }

        if (setIsBest && bestItem != null) {
            bestItem.setIsBest(true);
        }

        return bestItem;
    }

    private JSONArray getJSONArray(List<ContactItemData> items) {
        JSONArray jsonArray = new JSONArray();

        for (ContactItemData item: items) {
            jsonArray.put(item.toJSONObject());
        }

        return jsonArray;
    }

    private boolean has(List<ContactItemData> list) {
        return list != null && !list.isEmpty();
    }

    private List<ContactItemData> merge(List<ContactItemData> list, List<ContactItemData> others) {
        if (others == null || others.isEmpty()) {
            return list;
        }

        for (ContactItemData otherItem: others) {
            list = addToList(list, otherItem);
            return list; // We found the first one, lets return.
        }

        return list;
    }

    /**
     * Items with a null value are dropped, and the list is created on the first accepted item.
     * contains uses ContactItemData equality, which is reference identity, so two items with the
     * same value are both added.
     */
    private List<ContactItemData> addToList(List<ContactItemData> list, ContactItemData item) {
        if (item == null || item.getValue() == null) {
            return list;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        if (!list.contains(item)) {
            list.add(item);
        }

        return list;
    }

    /**
     * Returns true if any pair of values matches ignoring case, comparing every item of one list
     * against every item of the other; a null or empty list gives false.
     */
    private boolean compareLists(List<ContactItemData> list1, List<ContactItemData> list2) {
        if (list1 == null || list2 == null || list1.isEmpty() || list2.isEmpty()) {
            return false;
        }

        for (ContactItemData item1 : list1) {
            for (ContactItemData item2: list2) {
                if (item1.getValue().equalsIgnoreCase(item2.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the key is missing or not an array. Elements that are not objects are
     * skipped, so the list can be shorter than the array or even empty.
     */
    private static List<ContactItemData> getList(JSONObject jsonObject, String key) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);

        if (jsonArray != null) {
            List<ContactItemData> list = new ArrayList<>(jsonArray.length());

            for (int i=0; i<jsonArray.length();i++) {
                JSONObject childJsonObject = jsonArray.optJSONObject(i);
                if (childJsonObject != null) {
                    list.add(new ContactItemData(childJsonObject));
                }
            }

            return list;
        }

        return null;
    }
}
