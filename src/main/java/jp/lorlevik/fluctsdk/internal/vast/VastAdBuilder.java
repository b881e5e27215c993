/*
 * Collects the pieces of a VAST ad while its XML is read and turns them into VastAd objects. merge
 * folds another builder's tracking URLs, ad systems, creative IDs, viewability trackers and
 * creatives into this one and returns this builder, so calls can be chained. build() yields an ad
 * without a creative, while build(creative) also carries impressions, viewability trackers and
 * extensions.
 */
package jp.lorlevik.fluctsdk.internal.vast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.internal.vast.network.StringValidator;
import jp.lorlevik.fluctsdk.internal.vast.viewability.ViewabilityTrackers;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.Utils;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastCreative;

import org.w3c.dom.NodeList;

public class VastAdBuilder {

    public float vastVersion;
    public final List<String> adSystems = new ArrayList<>();
    public final List<String> creativeIds = new ArrayList<>();
    public String adId;
    @NonNull
    public ErrorContainer.Code errorCode = ErrorContainer.Code.VAST_ERROR_NO_ERROR;
    public List<String> noAdErrors = new ArrayList<>();
    public List<String> errors = new ArrayList<>();
    public List<String> impressions = new ArrayList<>();
    public ViewabilityTrackers viewableImpression;
    public final List<VastCreative> creatives = new ArrayList<>();
    public NodeList extensions;

    /**
     * Only list-like data is combined; vastVersion, adId, errorCode and extensions stay as this
     * builder had them.
     */
    public VastAdBuilder merge(VastAdBuilder that) {
        Utils<String> utils = new Utils<>();
        noAdErrors = utils.mergeLists(noAdErrors, that.noAdErrors);
        errors = utils.mergeLists(errors, that.errors);
        impressions = utils.mergeLists(impressions, that.impressions);

        // These lists are final, so they are extended in place rather than replaced.
        adSystems.addAll(that.adSystems);
        creativeIds.addAll(that.creativeIds);

        if (viewableImpression == null) {
            // When this builder has no trackers it adopts the other builder's object itself, so a
            // later merge here also changes that object, since ViewabilityTrackers.merge updates
            // and returns its receiver.
            viewableImpression = that.viewableImpression;
        } else if (that.viewableImpression != null) {
            viewableImpression = viewableImpression.merge(that.viewableImpression);
        }

        if (that.creatives != null) {
            creatives.addAll(that.creatives);
        }

        return this;
    }

    public VastAd build() {
        VastAd ad = new VastAd();
        ad.lastVersion = this.vastVersion;
        ad.errorCode = this.errorCode;
        // The ad gets this builder's own list objects, not copies, so later changes to the builder
        // show up in the ad.
        ad.noAdErrors = this.noAdErrors;
        ad.errors = this.errors;
        ad.setAdSystems(this.adSystems);
        ad.setCreativeIds(this.creativeIds);
        return ad;
    }

    public VastAd build(VastCreative creative) {
        VastAd ad = new VastAd();
        ad.lastVersion = this.vastVersion;
        ad.errorCode = this.errorCode;
        ad.noAdErrors = this.noAdErrors;
        ad.errors = this.errors;
        ad.impressions = this.impressions;
        ad.viewableImpression = this.viewableImpression;
        ad.creative = creative;
        ad.extensions = this.extensions;
        ad.setAdSystems(this.adSystems);
        ad.setCreativeIds(this.creativeIds);
        return ad;
    }

    /**
     * Strings that StringValidator rejects are dropped silently.
     */
    public void addError(String url) {
        if (StringValidator.isValid(url)) {
            this.errors.add(url);
        }
    }

    public void addImpression(String url) {
        if (StringValidator.isValid(url)) {
            this.impressions.add(url);
        }
    }
}
