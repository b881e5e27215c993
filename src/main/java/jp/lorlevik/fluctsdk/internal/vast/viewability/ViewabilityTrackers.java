/*
 * Holds the viewable, not-viewable and undetermined tracking URLs of a VAST ViewableImpression
 * element, read once by the constructor; merge combines another instance's lists into this one.
 */
package jp.lorlevik.fluctsdk.internal.vast.viewability;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.internal.vast.network.StringValidator;
import jp.lorlevik.fluctsdk.shared.vast.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewabilityTrackers {

    public List<String> viewableUrls = new ArrayList<>();
    public List<String> notViewableUrls = new ArrayList<>();
    public List<String> viewUndeterminedUrls = new ArrayList<>();

    public ViewabilityTrackers(Element viewableImpressionElement) {
        collectTexts(viewableImpressionElement, "Viewable", viewableUrls);
        collectTexts(viewableImpressionElement, "NotViewable", notViewableUrls);
        collectTexts(viewableImpressionElement, "ViewUndetermined", viewUndeterminedUrls);
    }

    public final void collectTexts(Element element, String tag, List<String> list) {
        // getElementsByTagName searches all descendants, not just direct children, and keeps
        // document order.
        NodeList nodes = element.getElementsByTagName(tag);
        for (int index = 0; index < nodes.getLength(); ++index) {
            String text = nodes.item(index).getTextContent();
            // Texts that StringValidator rejects are skipped.
            if (StringValidator.isValid(text)) {
                list.add(text);
            }
        }
    }

    /**
     * Changes this instance by reassigning each list to the mergeLists result and returns this,
     * which lets VastAdBuilder use it in place.
     */
    public ViewabilityTrackers merge(ViewabilityTrackers that) {
        Utils<String> utils = new Utils<>();
        viewableUrls = utils.mergeLists(viewableUrls, that.viewableUrls);
        notViewableUrls = utils.mergeLists(notViewableUrls, that.notViewableUrls);
        viewUndeterminedUrls = utils.mergeLists(viewUndeterminedUrls, that.viewUndeterminedUrls);
        return this;
    }
}
