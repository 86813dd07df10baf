/*
 * Shows a lottery screen of twenty cards in a five-by-four grid, and drives it through background
 * web requests and view animations. Taps and buttons set isInTransition and start a static
 * AsyncTask. That task passes the shared Lottery object to a request off the main thread, then
 * redraws from the same object in onPostExecute: flipping cards to their stored images, switching
 * between the overview and playing layouts, and updating the labels. While playing, tapping an
 * empty slot reveals a card if premium currency covers the cost, and tapping a filled slot opens
 * the detail panel. Drawing first deals all cards face down through a central pile and back out.
 */
package com.renvirex.strategy.controller;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TimeFormatter;
import com.renvirex.strategy.model.Lottery;
import com.renvirex.strategy.model.LotteryCard;
import com.renvirex.strategy.webservice.request.LotteryDice;
import com.renvirex.strategy.webservice.request.LotteryGetOverview;
import com.renvirex.strategy.webservice.request.LotteryPlay;
import com.renvirex.strategy.webservice.request.LotteryRevealCard;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LotteryActivity extends DialogActivity
{    
    /**
     * Shared model: the request tasks hand it to their web requests in the background, and the UI
     * methods read it afterwards. Its card list maps slot index strings "0" to "19" to cards.
     */
    private Lottery lottery;
    private RelativeLayout cardsLayout;
    private LinearLayout cardDetails;
    private FrameLayout mainLayout;
    /**
     * Number of deal-back animations finished in the current draw; reaching 20 ends the draw and
     * resets it to 0.
     */
    private int animationCount = 0;    
    /**
     * Guards setupViews, because the pre-draw listener stays registered and fires on every draw.
     */
    private boolean viewSetupDone;
    /**
     * Card size and gap in pixels, set in setupViews from the screen width and used by both the
     * grid and the pile positions.
     */
    private int cardWidth;
    private int cardHeight;
    private int cardSpacing;
    /**
     * Blocks taps and buttons while a request or animation is in progress. It is set before
     * requests and cleared by the flip timer, by the reveal result or by the last deal animation.
     */
    private boolean isInTransition = false;        
    
    protected void onCreate(Bundle savedInstanceState) 
    {                    
        super.onCreate(savedInstanceState);
         
        setContentView(R.layout.lottery);
        lottery = new Lottery();
        mainLayout = (FrameLayout)findViewById(R.id.mainLayout);        
        cardsLayout = (RelativeLayout)findViewById(R.id.cardsLayout);
        cardDetails = (LinearLayout)findViewById(R.id.cardDetailLayout);
        
        ((TextView)findViewById(R.id.titleTextView)).setText(Localization.localizedStringForId("lottery.header"));
        ((Button)findViewById(R.id.playButton)).setText(Localization.localizedStringForId("lottery.draw"));
        ((Button)findViewById(R.id.cancelButton)).setText(Localization.localizedStringForId("lottery.cancel"));
        ((TextView)findViewById(R.id.drawCostText)).setText(Localization.localizedStringForId("lottery.drawcost"));        
        
        // The card grid is laid out once, right before the first draw
        cardsLayout.getViewTreeObserver().addOnPreDrawListener(() ->
        {
            if(!viewSetupDone)
            {
                setupViews ();
                viewSetupDone = true;
            }            
            return true;
        });
    }
            
    private void setupViews ()
    {
		Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();		
		display.getMetrics(outMetrics);		
		int realWidth = outMetrics.widthPixels;     
                
        // Makes the grid as wide as the screen; the height set below fits four rows with five
        // gaps.
        cardsLayout.getLayoutParams().width = realWidth;
        // For a 1080 px wide screen: cardWidth 154, cardHeight (int)215.6 = 215, cardSpacing 41,
        // and a layout height of 215*4 + 41*5 = 1065.
        cardWidth = realWidth / 7;        
        cardHeight = (int)((double)cardWidth * 1.4);
        cardSpacing = realWidth / 26;
        
        cardsLayout.getLayoutParams().height = cardHeight * 4 + cardSpacing * 5;         
        
        // The twenty views card0 to card19 form five columns by four rows. The tag stores the slot
        // index, which is read by taps, the pile offset and the deal delay.
        for (int i = 0; i < 20; i++)
        {
            ImageView card = getCardImageViewWithIndex(i);
            card.setTag(i);
            
            Point p = pointForCardIndex(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)card.getLayoutParams();
            params.setMargins(p.x, p.y, 0, 0);
            params.width = cardWidth;
            params.height = cardHeight;
            card.invalidate();
            
            card.setOnClickListener((View v) ->
            {
                ImageView image = (ImageView)v;
                touchedCard(image);                
            });
        }
        
        // The first overview fetch waits until the grid is positioned, since its result flips
        // cards in place.
        doOverviewRequest(false);        
    }
    
    /**
     * Looks up the view id by the name "card" + index at run time, so the layout must define card0
     * to card19.
     */
    private ImageView getCardImageViewWithIndex (int index)
    {
        int id = getResources().getIdentifier("card" + index, "id", getPackageName());
        return (ImageView)findViewById(id);
    }
    
    /**
     * Returns null when the slot has no stored card, which callers treat as unrevealed.
     */
    private LotteryCard getCardWithIndex (int index)
    {
        return lottery.getCardList().get(String.valueOf(index));
    }
    
    private void showCardDetails (boolean isCardPlaying, LotteryCard card)
    {
        if (card == null)
        {
            // With no card to show, this fetches the overview again instead of opening the panel.
            doOverviewRequest(false);
        }
        
        else
        {
            int cardId = getResources().getIdentifier(card.getIdentifier(), "drawable", getPackageName());
            ((ImageView)findViewById(R.id.cardDetailImage)).setImageResource(cardId);
            
            // Both optional sections are hidden first, so stats or a bonus from a previously shown
            // card do not remain.
            findViewById(R.id.cardDetailUnitStats).setVisibility(View.GONE);
            findViewById(R.id.cardDetailUnitBonus).setVisibility(View.GONE);
            if (card.isUnit())
            {
                findViewById(R.id.cardDetailUnitStats).setVisibility(View.VISIBLE);                
                ((TextView)findViewById(R.id.cardDetailUnitDef)).setText(String.valueOf(card.getDefence()));
                ((TextView)findViewById(R.id.cardDetailUnitOff)).setText(String.valueOf(card.getOffence()));
                ((TextView)findViewById(R.id.cardDetailUnitSpeed)).setText(String.valueOf(card.getSpeed()));
                
                if (card.hasBonus())
                {
                    findViewById(R.id.cardDetailUnitBonus).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.cardDetailUnitBonusText)).setText(Localization.localizedStringForId("lottery.card.bonus." + card.getBonus()));
                }
            }
            
            String header;
            String closeText;
            
            // isCardPlaying is true only after a reveal; taps on cards already known pass false.
            if (isCardPlaying)
            {
                header = Localization.localizedStringForId("lottery.card.header.playing");
                closeText = Localization.localizedStringForId("lottery.card.close.playing");
            }

            else
            {
                header = Localization.localizedStringForId("lottery.card.header.notplaying");
                closeText = Localization.localizedStringForId("lottery.card.close.notplaying");
            }
            
            ((TextView)findViewById(R.id.cardDetailHeader)).setText(header);
            ((Button)findViewById(R.id.cardDetailCloseButton)).setText(closeText);            
            
            ((TextView)findViewById(R.id.cardDetailAmount)).setText("x" + String.valueOf(card.getAmount()));
            
            ((TextView)findViewById(R.id.cardDetailText)).setText(Localization.localizedStringForId("lottery.card." + card.getIdentifier()));
            
            cardDetails.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Runs after each overview result. flipToCurrentCards also schedules the clearing of
     * isInTransition, which touchedCancel set.
     */
    private void showPlayfield ()
    {                
        flipToCurrentCards ();
        
        if (lottery.isPlaying())
        {
            setupForIsPlaying ();
        }

        else
        {
            setupForOverview ();
        }      
    }
    
    /**
     * Overview mode shows the draw and new-cards controls and the countdown, and hides cancel and
     * the draw cost. INVISIBLE keeps their space in the layout.
     */
    private void setupForOverview ()
    {
        lottery.setPlaying(false);        
        findViewById(R.id.cancelButton).setVisibility(View.INVISIBLE);                
        findViewById(R.id.playButton).setVisibility(View.VISIBLE);
        findViewById(R.id.newCardLayoutLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.countdownText).setVisibility(View.VISIBLE);
        findViewById(R.id.drawCostLayout).setVisibility(View.INVISIBLE);
    }
    
    /**
     * Playing mode is the mirror image of overview mode; the cost label is refreshed first because
     * the reveal cost drives it.
     */
    private void setupForIsPlaying ()
    {
        lottery.setPlaying(true);
        updateCostLabels ();
        findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
        findViewById(R.id.playButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.newCardLayoutLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.countdownText).setVisibility(View.INVISIBLE);        
        findViewById(R.id.drawCostLayout).setVisibility(View.VISIBLE);
    }
    
    private void touchedCard (ImageView image)
    {
        // The tag is the Integer set in setupViews; the cast unboxes it.
        int index = (int)image.getTag();

        // Ignored while the detail panel is open or a transition runs, so one tap cannot start a
        // second request or animation.
        if (cardDetails.getVisibility() != View.VISIBLE && !isInTransition)
        {
            LotteryCard card = getCardWithIndex(index);

            if (lottery.isPlaying())
            {
                if (card == null)
                {
                    // Revealing needs premium currency at least equal to the reveal cost;
                    // otherwise the shop's payment screen opens.
                    if (Engine.resourcesInfo.getPremiumCurrency() >= lottery.getRevealCost())
                    {
                        doRevealCardRequest(index);
                    }

                    else
                    {
                        showPayment();
                    }
                }

                else
                {
                    showCardDetails(false, card);
                }
            }

            else
            {
                // Outside play, a null card leads showCardDetails to request a new overview.
                showCardDetails(false, card);
            }
        }
    }

    public void touchedCancel (View caller)
    {
        if (cardDetails.getVisibility() != View.VISIBLE && !isInTransition)
        {
            // Cleared by the flipToCurrentCards timer once the overview returns; true is passed as
            // cancelPlaying to the overview request.
            isInTransition = true;
            doOverviewRequest(true);            
        }
    }

    public void touchedDrawCards (View caller)
    {
        if (cardDetails.getVisibility() != View.VISIBLE && !isInTransition)
        {
            // Stays set until all twenty deal animations of DoPlayRequestTask finish.
            isInTransition = true;
            doPlayRequest();
        }
    }

    public void touchedNewCards (View caller)
    {
        if (cardDetails.getVisibility() != View.VISIBLE && !isInTransition)
        {
            // The busy flag is set only when the dice cost is affordable, so the payment path
            // leaves taps enabled.
            if(Engine.resourcesInfo.getPremiumCurrency() >= lottery.getDiceCost())
            {
                isInTransition = true;
                doDiceRequest();
            }
            
            else
            {                
                showPayment();                
            }
        }
    }
    
    private void showPayment ()
    {
        Engine.mainActivity.getShopController().showPayment(this);
    }

    public void touchedCloseDetails (View caller)
    {
        // Only hides the panel; the cards and isInTransition are left as they are.
        cardDetails.setVisibility(View.INVISIBLE);        
    }

    /**
     * Flips only slots that have a stored card, each with a random speed factor from 0.8 to 1.2 so
     * they turn out of step. Empty slots keep their current image.
     */
    private void flipToCurrentCards ()
    {
        for (int i = 0; i < 20; i++)
        {
            ImageView card = getCardImageViewWithIndex(i);

            if (lottery.getCardList().containsKey(String.valueOf(i)))
            {
                LotteryCard lCard = lottery.getCardList().get(String.valueOf(i));
                flipCard(card, randomFloatInRange(0.8f, 1.2f), lCard.getIdentifier(), null);
            }
        }
        
        // 1200 ms matches the slowest flip, which is two halves of 500 * 1.2 = 600 ms each. Each
        // call makes a new Timer, and with it a new thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run()
            {
                // Cleared on the main thread, where the taps read it; the timer's thread then ends.
                runOnUiThread(() -> isInTransition = false);
                timer.cancel();
            }
        }, 1200);
    }

    /**
     * Plays to_middle and then from_middle, each lasting 500 * factor ms, so factor 1.0 gives 1000
     * ms in all. The drawable named imageName is swapped in between the halves. completionHandler
     * may be null and runs after the second half ends.
     */
    private void flipCard (ImageView image, float factor, String imageName, Runnable completionHandler)
    {
        final ImageView card = image;
        final String newImage = imageName;
        final Animation animationToMiddle = AnimationUtils.loadAnimation(this, R.anim.to_middle);
        animationToMiddle.setDuration((long)(500 * factor));

        Animation animationFromMiddle = AnimationUtils.loadAnimation(this, R.anim.from_middle);
        animationFromMiddle.setDuration((long)(500 * factor));
        final Animation anim = animationFromMiddle;
        final Runnable callback = completionHandler;
        animationFromMiddle.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                if (callback != null)
                {
                    callback.run();
                }
            }

            public void onAnimationRepeat(Animation animation)
            {                
            }
            public void onAnimationStart(Animation animation)
            {                
            }
        });

        // Swap the image when the card is edge-on, then turn it back
        animationToMiddle.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                // The drawable is resolved by name, so imageName must match a drawable resource,
                // such as cardback or a card identifier.
                int imageId = getResources().getIdentifier(newImage, "drawable", getPackageName());
                card.setImageResource(imageId);                
                card.clearAnimation();
                card.setAnimation(anim);
                card.startAnimation(anim);
            }
            public void onAnimationRepeat(Animation animation)
            {                
            }
            public void onAnimationStart(Animation animation)
            {                
            }
        });

        // Clearing first drops any animation still running on the view, so the new one starts from
        // its beginning.
        card.clearAnimation();
        card.setAnimation(animationToMiddle);
        card.startAnimation(animationToMiddle);
    }

    /**
     * The column is index % 5 and the row is index / 5, with a left margin of two spacings. With
     * the 1080 px sizes, index 7 is column 2, row 1: x = 82 + 2*195 = 472, y = 41 + 256 = 297.
     */
    private Point pointForCardIndex (int index)
    {
        int x = cardSpacing * 2 + (index % 5) * (cardWidth + cardSpacing);
        int y = cardSpacing + (index / 5) * (cardHeight + cardSpacing);
        return new Point(x, y);
    }

    private Point stackedPointForCard (ImageView card)
    {
        // Slight offset so the stacked cards remain visible as a pile
        int offset = Integer.valueOf(card.getTag().toString()) % 3 * 5;

        // Centres the card in the grid. With width 1080 and height 1065, tag 7 gives offset 5 and
        // the point (540-77+5, 532-107+5) = (468, 430).
        int x = cardsLayout.getLayoutParams().width / 2 - cardWidth / 2 + offset;
        int y = cardsLayout.getLayoutParams().height / 2 - cardHeight / 2 + offset;

        return new Point(x, y);
    }    

    /**
     * Each request runs in its own AsyncTask; these three helpers differ only in which task they
     * start.
     */
    private void doOverviewRequest (boolean cancelPlaying)
    {
        new DoOverviewRequestTask(this, cancelPlaying).execute();
    }

    private void doDiceRequest ()
    {
        new DoDiceRequestTask(this).execute();
    }

    private void doPlayRequest ()
    {
        new DoPlayRequestTask(this).execute();
    }
    
    /**
     * Holds the activity through a WeakReference, so a pending request does not keep it alive; if
     * the activity is gone, the request is skipped and no views are touched.
     */
    private static class DoOverviewRequestTask extends AsyncTask<Void, Void, Void>
    {
        private final WeakReference<LotteryActivity> activity; 
        private final boolean cancelPlaying;
        
        DoOverviewRequestTask(LotteryActivity activity, boolean cancelPlaying)
        {
            this.activity = new WeakReference<>(activity);
            this.cancelPlaying = cancelPlaying;
        }
        
        @Override
        protected Void doInBackground(Void ... voids)
        {           
            LotteryActivity act = activity.get();
            if(act != null)
            {
                // Runs on a worker thread and receives the shared Lottery, which onPostExecute
                // reads back on the main thread.
                new LotteryGetOverview(act.lottery, cancelPlaying).execute();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            LotteryActivity act = activity.get();
            if(act != null)
            {
                // Flips the cards, sets the mode, then refreshes the dice cost and countdown
                // labels.
                act.showPlayfield ();
                act.updateDiceLabel();
                act.updateCountdownLabel();
            }
            super.onPostExecute(result);
        }
    }
    
    private static class DoDiceRequestTask extends AsyncTask<Void, Void, Void>
    {
        private final WeakReference<LotteryActivity> activity; 
        
        DoDiceRequestTask(LotteryActivity activity)
        {
            this.activity = new WeakReference<>(activity);
        }
        
        @Override
        protected Void doInBackground(Void ... voids)
        {           
            LotteryActivity act = activity.get();
            if(act != null)
            {
                new LotteryDice(act.lottery).execute();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            LotteryActivity act = activity.get();
            if(act != null)
            {
                // Dice results reuse flipToCurrentCards, whose timer also clears the busy flag set
                // in touchedNewCards; the play mode is left unchanged.
                act.flipToCurrentCards ();
                act.updateDiceLabel();
                act.updateCountdownLabel();
            }
            super.onPostExecute(result);
        }
    }
    
    private static class DoPlayRequestTask extends AsyncTask<Void, Void, Void>
    {
        private final WeakReference<LotteryActivity> activity; 
        
        DoPlayRequestTask(LotteryActivity activity)
        {
            this.activity = new WeakReference<>(activity);
        }
        
        @Override
        protected Void doInBackground(Void ... voids)
        {           
            LotteryActivity act = activity.get();
            if(act != null)
            {
                new LotteryPlay(act.lottery).execute();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            LotteryActivity act = activity.get();
            if(act != null)
            {
                // Turn all cards face down, gather them in a pile and deal them back out
                for (int i = 0; i < 20; i++)
                {
                    ImageView image = act.getCardImageViewWithIndex(i);

                    Point originalPoint = act.pointForCardIndex(Integer.valueOf(image.getTag().toString()));
                    final Point stackedPoint = act.stackedPointForCard(image);
                    final Point target = originalPoint;
                    final ImageView card = image;
                    final float intervalFactor = act.randomFloatInRange(0.8f, 1.2f);

                    act.flipCard(card, intervalFactor, "cardback", () ->
                    {
                        // The move to the pile lasts (2 - f) s after a flip of f s, so every card
                        // reaches the pile about 2 s after the start. For example, f = 0.9 flips
                        // in 900 ms and moves in 1100 ms.
                        long offsetInitial = (long)((2 - intervalFactor) * 1000);                                

                        // from and to are used only for the offset, so the view must actually sit
                        // at target when this starts.
                        act.moveCard(card, offsetInitial, target, stackedPoint, 0L, () ->
                        {
                              // Dealing back takes 40 to 60 ms, delayed by (19 - index) * 50 ms,
                              // so card 19 leaves first and card 0 leaves last, at 950 ms.
                              act.moveCard(card, (long)(act.randomFloatInRange(0.04f, 0.06f) * 1000), stackedPoint, target, (19 - Integer.valueOf(card.getTag().toString())) * 50, () ->
                              {
                                   // Each card's final move is counted here; the twentieth ends
                                   // the draw.
                                   act.animationCount++;
                                   if (act.animationCount == 20)
                                   {
                                       act.animationCount = 0;
                                       act.isInTransition = false;
                                       act.setupForIsPlaying ();
                                       // Emptying the card list makes every slot count as
                                       // unrevealed, so taps now start reveals.
                                       act.lottery.getCardList().clear();
                                   }
                              });
                        });
                    });
                 }
            }
            
            super.onPostExecute(result);
        }
    }
    
    private static class DoRevealCardRequestTask extends AsyncTask<Void, Void, Void>
    {
        private final WeakReference<LotteryActivity> activity;
        private final int index; 
        
        DoRevealCardRequestTask(LotteryActivity activity, int index)
        {
            this.activity = new WeakReference<>(activity);
            this.index = index;
        }
        
        @Override
        protected Void doInBackground(Void ... voids)
        {           
            LotteryActivity act = activity.get();
            if(act != null)
            {
                new LotteryRevealCard(act.lottery, index).execute();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            LotteryActivity act = activity.get();
            if(act != null)
            {
                // If no card came back, nothing is flipped or stored, and taps are taken again.
                if (act.lottery.getRevealedCard() != null)
                {
                    // The reveal cost may have changed, so the label is refreshed before flipping.
                    act.updateCostLabels ();

                    // Stored under the slot index, so a later tap on this slot opens details
                    // instead of revealing again.
                    act.lottery.getCardList().put(String.valueOf(index), act.lottery.getRevealedCard());

                    ImageView image = act.getCardImageViewWithIndex(index);
                    // A flip at factor 1.0 takes 1000 ms; details open and taps resume only after
                    // it ends.
                    act.flipCard(image, 1.0f, act.lottery.getRevealedCard().getIdentifier(), () ->
                    {
                        act.showCardDetails(true, act.lottery.getRevealedCard());
                        act.isInTransition = false;
                    });
                }

                else
                {
                    act.isInTransition = false;
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * A TranslateAnimation slides the view by to minus from. When it ends, the margins are set to
     * to and a layout pass is requested, so the view stays there. A delay above 0 becomes the
     * start offset. For example, moving from (82, 41) to (463, 425) slides by (381, 384).
     */
    private void moveCard (ImageView image, long duration, Point from, Point to, long delay, final Runnable completionHandler)
    {
        final ImageView card = image;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, to.x - from.x, 0, to.y - from.y);
        translateAnimation.setDuration(duration);
        if(delay > 0)
        {
            translateAnimation.setStartOffset(delay);
        }
        final Runnable callback = completionHandler;
        final Point target = to;
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)card.getLayoutParams();
                params.setMargins(target.x, target.y, 0, 0);
                card.requestLayout();
                if (callback != null)
                {
                    callback.run ();
                }
            }
            public void onAnimationRepeat(Animation animation)
            {                
            }
            public void onAnimationStart(Animation animation)
            {                
            }
        });
        card.clearAnimation();
        card.setAnimation(translateAnimation);
        card.startAnimation(translateAnimation);
    }

    /**
     * revealedCard is cleared first, so the task's check sees only a card from this request; taps
     * stay blocked until the task finishes.
     */
    private void doRevealCardRequest (int index)
    {
        lottery.setRevealedCard(null);        
        isInTransition = true;
        new DoRevealCardRequestTask(this, index).execute();
    }

    /**
     * A reveal cost of 0 shows the premium_lottery image with the amount 1; any other cost shows
     * the r_premium image with the cost itself.
     */
    private void updateCostLabels ()
    {
        int cost;

        if (lottery.getRevealCost() == 0)
        {
            ((ImageView)findViewById(R.id.drawCostImage)).setImageResource(R.drawable.premium_lottery);
            cost = 1;
        }

        else
        {
            ((ImageView)findViewById(R.id.drawCostImage)).setImageResource(R.drawable.r_premium);
            cost = lottery.getRevealCost();

        }

        ((TextView)findViewById(R.id.drawCostAmount)).setText(String.valueOf(cost));
    }

    /**
     * Whole seconds until the next dice date, truncated, so 90500 ms gives 90; a date now or in
     * the past gives 0. The text is set only when called, after overview and dice results.
     */
    private void updateCountdownLabel ()
    {
        Date now = new Date();
        int secondsRemaining;

        if (now.before(lottery.getNextDiceDate()))
        {
            secondsRemaining = (int)((lottery.getNextDiceDate().getTime() - now.getTime()) / 1000);
        }

        else
        {
            secondsRemaining = 0;
        }

        ((TextView)findViewById(R.id.countdownText)).setText(String.format("%s %s", Localization.localizedStringForId("lottery.countdown"), TimeFormatter.humanReadableForSeconds(secondsRemaining)));
    }

    /**
     * Shows the dice cost held in the Lottery as a plain number.
     */
    private void updateDiceLabel ()
    {
        ((TextView)findViewById(R.id.newCardsButtonText)).setText(String.valueOf(lottery.getDiceCost()));
    }

    /**
     * nextFloat lies in [0, 1) and is scaled to [min, max). For 0.8 to 1.2, a draw of 0.5 gives
     * 0.5 * 0.4 + 0.8 = 1.0. A new SecureRandom is made per call.
     */
    private float randomFloatInRange (float min, float max)
    {
        SecureRandom random = new SecureRandom();        
        return random.nextFloat() * (max - min) + min;
    }

}
