package com.fyber.inneractive.sdk.external;

/**
 * A binder for the native ad.
 * the binder is built using the {@link InneractiveNativeAdViewBinder.Builder} class.
 *
 * you should set here all the views that the ad is going to be bound to.
 * for example,in case that your layout has a title view in it, you should set its ID value here,
 * If you don't set an ID, the SDK will not bind to this view.
 *
 */
public final class InneractiveNativeAdViewBinder {
    /**
     * -1 marks an id that was not set. Every Builder field starts at this value, and views left at
     * it are not bound.
     */
    public static int INT_UNDEFINED = -1;

    /**
     * an image view - will hold the ad's icon
     */
    public int iconViewId;
    /**
     * a layout view - will hold the ad's content
     */
    public int contentHostViewId;
    /**
     * a text view - will hold the ad's title
     */
    public int titleViewId;
    /**
     * a text view - will hold the ad's description
     */
    public int descriptionViewId;
    /**
     * a layout view - will be used to present call to action button
     */
    public int actionButtonViewId;
    /**
     * a text view - will hold the ad's caption
     */
    @Deprecated
    public int advertiserViewId;
    /**
     *  a text view - will hold the additional ad data
     */
    @Deprecated
    public int socialContextViewId;
    /**
     *  a layout view - will hold the rating view and description (if available)
     */
    @Deprecated
    public int ratingViewId;
    /**
     *  a layout view - should hold the ad action menu view
     */
    @Deprecated
    public int actionMenuViewId;
    /**
     *  the view group should hold the served by image
     */
    @Deprecated
    public int servedByStoryViewId;
    /**
     * Set through Builder.setContentPlaceHolderId, and INT_UNDEFINED when not set.
     */
    public int contentPlaceHolderId;

    /**
     * Only Builder creates instances. Every field is copied here, so a field added to Builder but
     * not copied stays 0 here instead of INT_UNDEFINED.
     */
    private InneractiveNativeAdViewBinder(Builder builder) {
        super();
        this.iconViewId = builder.iconViewId;
        this.contentHostViewId = builder.contentHostViewId;
        this.titleViewId = builder.titleViewId;
        this.descriptionViewId = builder.descriptionViewId;
        this.actionButtonViewId = builder.actionButtonViewId;
        this.advertiserViewId = builder.advertiserViewId;
        this.ratingViewId = builder.ratingViewId;
        this.servedByStoryViewId = builder.servedByStoryViewId;
        this.actionMenuViewId = builder.actionMenuViewId;
        this.contentPlaceHolderId = builder.contentPlaceHolderId;
        this.socialContextViewId = builder.socialContextViewId;
    }


    /**
     * Use this builder to create your own customized views for an ad view
     *
     */
    public static class Builder {
        /**
         * Builder fields are private, so only the setters and build() reach them.
         */
        private int iconViewId;
        private int titleViewId;
        private int descriptionViewId;
        private int actionButtonViewId;
        private int advertiserViewId;
        private int ratingViewId;
        private int servedByStoryViewId;
        private int actionMenuViewId;
        private int contentHostViewId;
        private int contentPlaceHolderId;
        private int socialContextViewId;

        /**
         * All ids start at INT_UNDEFINED, not 0, so any view the caller never sets is left
         * unbound.
         */
        public Builder() {
            super();
            iconViewId = INT_UNDEFINED;
            titleViewId = INT_UNDEFINED;
            descriptionViewId = INT_UNDEFINED;
            actionButtonViewId = INT_UNDEFINED;
            advertiserViewId = INT_UNDEFINED;
            ratingViewId = INT_UNDEFINED;
            servedByStoryViewId = INT_UNDEFINED;
            actionMenuViewId = INT_UNDEFINED;
            contentHostViewId = INT_UNDEFINED;
            contentPlaceHolderId = INT_UNDEFINED;
            socialContextViewId = INT_UNDEFINED;
        }

        /**
         * A view for the ad's icon view ( see {@link #iconViewId}). For more info see {@link #iconViewId}
         *
         * @param iconViewId view id Example: R.id.imageview_icon
         */

        public Builder setIconViewId(int iconViewId) {
            // Setters store the value without checking it and return this, so calls can be
            // chained.
            this.iconViewId = iconViewId;
            return this;
        }

        /**
         * A view for the ad's content view ( see {@link #contentHostViewId}).
         * For more info see {@link #contentHostViewId}
         *
         * @param contentHostViewId view id Example: R.id.imageview_icon
         */
        public Builder setContentHostViewId(int contentHostViewId) {
            this.contentHostViewId = contentHostViewId;
            return this;
        }

        /**
         * A text view for the ad's title. For more info see {@link #titleViewId}
         *
         * @param titleViewId view id Example: R.id.textview_title
         */
        public Builder setTitleViewId(int titleViewId) {
            this.titleViewId = titleViewId;
            return this;
        }

        /**
         * A text view for the ad's description (body). For more info see {@link #descriptionViewId}
         *
         * @param descriptionViewId view id Example: R.id.textview_description
         */
        public Builder setDescriptionViewId(int descriptionViewId) {
            this.descriptionViewId = descriptionViewId;
            return this;
        }

        /**
         * A layout view for the ad's call to action button. For more info see {@link #actionButtonViewId}
         *
         * @param actionButtonViewId view id Example: R.id.textview_calltoaction
         */
        public Builder setActionButtonViewId(int actionButtonViewId) {
            this.actionButtonViewId = actionButtonViewId;
            return this;
        }

        /**
         * A container view to hold the version of the ad that is being shown.
         * An ad can be shown as icon or as a banner image.
         *
         * @param contentPlaceHolderId view id
         */
        public Builder setContentPlaceHolderId(int contentPlaceHolderId) {
            this.contentPlaceHolderId = contentPlaceHolderId;
            return this;
        }

        /**
         * A text view for the ad's social context.
         * For more info see {@link #socialContextViewId}
         *
         * @param socialContextViewId view id
         */
        @Deprecated
        public Builder setSocialContextViewId(int socialContextViewId) {
            // Deprecated setters still store their value, and the binder still copies it.
            this.socialContextViewId = socialContextViewId;
            return this;
        }

        /**
         * A view for the ad's action menu. For more info see {@link #actionMenuViewId}
         *
         * @param actionMenuViewId view id Example: R.id.action_menu_layout
         */
        @Deprecated
        public Builder setActionMenuViewId(int actionMenuViewId) {
            this.actionMenuViewId = actionMenuViewId;
            return this;
        }

        /**
         * An image view for the "story" image.
         * For more info see {@link #servedByStoryViewId}
         *
         * @param servedByStoryViewId view id
         */
        @Deprecated
        public Builder setServedByStoryViewId(int servedByStoryViewId) {
            this.servedByStoryViewId = servedByStoryViewId;
            return this;
        }

        /**
         * A text view for the ad's advertiser. For more info see {@link #advertiserViewId}
         *
         * @param advertiserViewId view id Example: R.id.textview_advertiser
         */
        @Deprecated
        public Builder setAdvertiserViewId(int advertiserViewId) {
            this.advertiserViewId = advertiserViewId;
            return this;
        }

        /**
         * A view group ( layout ) for a rating of the ad 'store' . For more info see {@link #ratingViewId}
         *
         * @param ratingViewId view id Example: R.id.rating_layout
         */
        @Deprecated
        public Builder setRatingViewId(int ratingViewId) {
            this.ratingViewId = ratingViewId;
            return this;
        }

        /**
         * Build your customized binder object
         *
         * @return your customized binder object
         */
        public InneractiveNativeAdViewBinder build() {
            // Each call makes a new binder from the current values. The ints are copied, so later
            // setter calls do not change binders already built.
            return new InneractiveNativeAdViewBinder(this);
        }
    }


}
