/*
 * Shows the sender's side of a phone-to-phone transfer. onCreate holds a partial wake lock,
 * creates the wifi, hotspot and discovery helpers, builds the list of selected categories from
 * SelectionActivity's static selections, and creates a FileSender aimed at the intent's IP on port
 * 3232. updateProg drives the overall bar, and updateCatPog adds bytes to one category and redraws
 * its row; the adapter reads the same sendingCatList. Leaving through the exit dialog or the done
 * button tears down discovery, wifi and the hotspot, opens RoleSelectionActivity and finishes,
 * after which onDestroy releases the wake lock and stops the sender.
 */
package phone.clone.forall.android.fast.switchphone.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PowerManager
import android.os.PowerManager.WakeLock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

import phone.clone.forall.android.fast.switchphone.R
import phone.clone.forall.android.fast.switchphone.hotspot_stuff.HotspotCreator
import phone.clone.forall.android.fast.switchphone.models.SendingCaregory
import phone.clone.forall.android.fast.switchphone.nsd_stuff.NsdDiscovery
import phone.clone.forall.android.fast.switchphone.transfer.FileSender
import phone.clone.forall.android.fast.switchphone.utils.Consts
import phone.clone.forall.android.fast.switchphone.utils.FileTypes
import phone.clone.forall.android.fast.switchphone.utils.Formating
import phone.clone.forall.android.fast.switchphone.utils.WifiConnection

class SendingActivity : AppCompatActivity() {
    var button_done: Button? = null
    var per_text: TextView? = null
    var t_data: TextView? = null
    var c_data: TextView? = null
    var midLine: TextView? = null
    var progressBar: ProgressBar? = null
    /**
     * Shared by getCatWhereType, getIndexWhereType and the adapter, so a list index is also a row
     * position; it is built once in onCreate and must exist before the adapter is attached.
     */
    var sendingCatList: List<SendingCaregory>? = null
    var fileSender: FileSender? = null
    var dialog: Dialog? = null
    var nsdDiscovery: NsdDiscovery? = null
    var hotspotCreator: HotspotCreator? = null
    var myWifiManager: WifiConnection? = null
    var recyclerView: RecyclerView? = null
    var sendingRecyclerAdapter: SendingRecyclerAdapter? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    var wakeLock: WakeLock? = null
    var powerManager: PowerManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.title = "SENDER"
        setContentView(R.layout.activity_sending)
        val context = this@SendingActivity
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off; acquire() has no timeout,
        // so the lock is held until onDestroy releases it.
        wakeLock = powerManager!!.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag")
        wakeLock!!.acquire()
        myWifiManager = WifiConnection.getInstance(context)
        hotspotCreator = HotspotCreator(context)
        nsdDiscovery = NsdDiscovery(context)
        recyclerView = findViewById(R.id.sending_recycler)
        button_done = findViewById(R.id.button_done)
        button_done!!.visibility = View.GONE
        per_text = findViewById(R.id.per_text)
        t_data = findViewById(R.id.transferred_data)
        c_data = findViewById(R.id.total_data)
        progressBar = findViewById(R.id.progress)
        midLine = findViewById(R.id.mid_line_textview)
        // May be null if the extra is missing; it is logged and handed unchanged to FileSender.
        val ip = intent.getStringExtra(Consts.IP)
        Log.d("IPTrack", "ip received in Sending Activity: $ip")
        // initializing the category list only for those which are selected
        sendingCatList = generateSendingCategoryList()
        // The list is built above before the adapter is set, so getItemCount never sees a null
        // list.
        recyclerView!!.setLayoutManager(LinearLayoutManager(context))
        sendingRecyclerAdapter = SendingRecyclerAdapter()
        recyclerView!!.setAdapter(sendingRecyclerAdapter)
        // Created last, after the list and adapter exist, because updateProg and updateCatPog
        // dereference them with !!.
        fileSender = FileSender(context, ip, 3232)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Gate read only by updateProg: while it is 0, each call rewrites the total-size text and
     * shows the middle line.
     */
    var c = 0

    // this function takes two parameter, first is allread and the second is total
    fun updateProg(allread: Long, total: Long) {
        if (c == 0) {
            c_data!!.text = Formating.getFileSizeIntoProperString(this, total)
            midLine!!.visibility = View.VISIBLE
        }
        // Float division then truncation, e.g. allread 512 and total 2048 give 0.25 * 100 = 25;
        // 2047 of 2048 gives 99.95, shown as 99.
        val prog = (allread.toFloat() / total * 100).toInt()
        progressBar!!.progress = prog
        per_text!!.text = "$prog%"
        t_data!!.text = Formating.getFileSizeIntoProperString(this, allread)
        // Because of truncation, the completed text and the done button appear only once allread
        // reaches total.
        if (prog == 100) {
            findViewById<TextView>(R.id.sending_data_text).text = "SENDING COMPLETED"
            button_done!!.visibility = View.VISIBLE
        }
    }

    // this functuon returns the category where type is specified
    fun getCatWhereType(type: Int): SendingCaregory? {
        // Linear scan where the first match wins; null when no category has the type, for example
        // one left out because its selected size was 0.
        for (caregory in sendingCatList!!) {
            if (caregory.type == type) {
                return caregory
            }
        }
        return null
    }

    // this function returns the index position of the category whose type is specfied
    fun getIndexWhereType(type: Int): Int {
        // The position counted here is the adapter row for that category; -1 means the type is not
        // listed.
        var index = 0
        for (caregory in sendingCatList!!) {
            if (caregory.type == type) {
                return index
            }
            index++
        }
        return -1
    }

    // this function takes the bytes sent and the type,
    // on the basis of the type it updates the category progress.
    @Synchronized
    fun updateCatPog(dataSent: Long, type: Int) {
        // find the category which is sending
        val caregory = getCatWhereType(type)
        // The method is synchronized on the activity, so concurrent callers cannot interleave
        // addSentData on the same category; an unknown type changes nothing.
        if (caregory != null) {
            caregory.addSentData(dataSent)
        }
        val index: Int = getIndexWhereType(type)
        if (index >= 0) {
            // Rebinding this row makes onBindViewHolder reread sentSize and transferedPercentage
            // for the category.
            sendingRecyclerAdapter!!.notifyItemChanged(index)
        }
    }

    // this function generate the category list with proper detail which is selected
    fun generateSendingCategoryList(): List<SendingCaregory> {
        // Rows follow the add order below, not the construction order: pictures, audio, video,
        // apps, then documents, contacts and calendars.
        val caregoryList: MutableList<SendingCaregory> = ArrayList()
        val pictureCategory = SendingCaregory(Consts.pictures, ResourcesCompat.getDrawable(resources, R.drawable.photosn, null), SelectionActivity.imageFiles.numOfSelecFile, SelectionActivity.imageFiles.size, FileTypes.ImageType.ordinal)
        val audiosCategory = SendingCaregory(Consts.audios, ResourcesCompat.getDrawable(resources, R.drawable.musicn, null), SelectionActivity.audioFiles.numOfSelecFile, SelectionActivity.audioFiles.size, FileTypes.AudioType.ordinal)
        val videoCategory = SendingCaregory(Consts.videos, ResourcesCompat.getDrawable(resources, R.drawable.videosn, null), SelectionActivity.videoFiles.numOfSelecFile, SelectionActivity.videoFiles.size, FileTypes.VideoType.ordinal)
        val documentCategory = SendingCaregory(Consts.documents, ResourcesCompat.getDrawable(resources, R.drawable.documentn, null), SelectionActivity.docFiles.numOfSelecFile, SelectionActivity.docFiles.size, FileTypes.DocumentType.ordinal)
        val appCategory = SendingCaregory(Consts.applications, ResourcesCompat.getDrawable(resources, R.drawable.applicationn, null), SelectionActivity.appFiles.numOfSelecFile, SelectionActivity.appFiles.size, FileTypes.ApplicationType.ordinal)
        // Contacts and calendars pass numberOfEntries as their count instead of numOfSelecFile.
        val contactCategory = SendingCaregory(Consts.contacts, ResourcesCompat.getDrawable(resources, R.drawable.contactn, null), SelectionActivity.contactsFiles.numberOfEntries, SelectionActivity.contactsFiles.size, FileTypes.ContactsCsv.ordinal)
        val calendarCategory = SendingCaregory(Consts.calendarData, ResourcesCompat.getDrawable(resources, R.drawable.calendarn, null), SelectionActivity.calendarsFiles.numberOfEntries, SelectionActivity.calendarsFiles.size, FileTypes.CalendarCsv.ordinal)
        // File categories are shown only when their selected size is non-zero, whatever their file
        // count.
        if (pictureCategory.totalSizeSelected != 0L) {
            caregoryList.add(pictureCategory)
        }
        if (audiosCategory.totalSizeSelected != 0L) {
            caregoryList.add(audiosCategory)
        }
        if (videoCategory.totalSizeSelected != 0L) {
            caregoryList.add(videoCategory)
        }
        if (appCategory.totalSizeSelected != 0L) {
            caregoryList.add(appCategory)
        }
        if (documentCategory.totalSizeSelected != 0L) {
            caregoryList.add(documentCategory)
        }
        // Contacts and calendars also need at least one entry, so a non-zero size with zero
        // entries still leaves them out.
        if (contactCategory.numOfFilesSelected > 0 && contactCategory.totalSizeSelected != 0L) {
            caregoryList.add(contactCategory)
        }
        if (calendarCategory.numOfFilesSelected > 0 && calendarCategory.totalSizeSelected != 0L) {
            caregoryList.add(calendarCategory)
        }
        return caregoryList
    }

    override fun onDestroy() {
        // release the wake lock
        try {
            // release() throws if the lock is no longer held; catching it lets the rest of the
            // teardown run.
            wakeLock!!.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // stop the disocvery service
        nsdDiscovery!!.stopdiscoverService()
        // disconnect from the current wifi network
        myWifiManager!!.disconnectFromCurrentNetwork()
        // Wrapped so a hotspot failure does not skip stopping the FileSender below.
        try {
            // disable the hotspot
            hotspotCreator!!.disable()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // close the FileSeder and make it null
        fileSender!!.stopFileSender()
        // Cleared after stopping so nothing keeps using a stopped sender.
        fileSender = null
        // The superclass is called last, after this activity's own teardown.
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back never leaves directly; the user must confirm in the dialog.
        exit_panel()
    }

    // Method to show the exit panel to the user to onfirm to exit or not
    fun exit_panel() {
        val build = AlertDialog.Builder(this)
        val inflater = layoutInflater
        // The custom layout supplies its own yes and no buttons, so the builder gets no positive
        // or negative buttons.
        val view = inflater.inflate(R.layout.exit_layout, null)
        build.setView(view)
        val no = view!!.findViewById<Button>(R.id.no)
        val yes = view.findViewById<Button>(R.id.yes)
        // The listeners use the dialog field, which is assigned at create() below before any click
        // can happen.
        no.setOnClickListener { dialog!!.dismiss() }
        yes.setOnClickListener {
            dialog!!.dismiss()
            val intent = Intent(this@SendingActivity, RoleSelectionActivity::class.java)
            // If RoleSelectionActivity is already in the task, the activities above it are cleared
            // instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // onDestroy, reached after finish(), repeats the discovery, wifi and hotspot steps and
            // also releases the wake lock and stops the sender.
            unRegisterReceveiver()
            // stop the disocvery service
            nsdDiscovery!!.stopdiscoverService()
            // disconnect from the current wifi network
            myWifiManager!!.disconnectFromCurrentNetwork()
            try {
                // disable the hotspot and finalize it
                hotspotCreator!!.disable()
                hotspotCreator!!.finalize()
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            startActivity(intent)
            finish()
        }
        try {
            // Creating or showing the dialog can throw, for example when the activity window is no
            // longer valid; the failure is only logged.
            dialog = build.create()
            dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // unregisters the hotspot and connection update receivers
    fun unRegisterReceveiver() {
        Log.d(javaClass.name, "rec Un Registered")
        // Both receivers go through the local manager for this context.
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(hotspotUpdatesListener)
        localBroadcastManager.unregisterReceiver(connectionUpdatesListener)
    }

    /**
     * Both receivers ignore every broadcast; unRegisterReceveiver only passes these objects to the
     * local manager.
     */
    var hotspotUpdatesListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
    var connectionUpdatesListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    // this methos is called when done button on the xml layout is clickd
    fun doneButton(view: View?) {
        // The done button is only visible after progress reached 100; unlike the exit dialog, this
        // intent has no FLAG_ACTIVITY_CLEAR_TOP.
        val intent = Intent(this@SendingActivity, RoleSelectionActivity::class.java)
        unRegisterReceveiver()
        // stop the disocvery service
        nsdDiscovery!!.stopdiscoverService()
        // disconnect from the current wifi network
        myWifiManager!!.disconnectFromCurrentNetwork()
        try {
            // disable the hotspot and finalize it
            hotspotCreator!!.disable()
            // Errors are caught as well as Exceptions, so the user still reaches the next screen
            // if hotspot cleanup fails.
            hotspotCreator!!.finalize()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        startActivity(intent)
        finish()
    }

    // sending recycler adapter
    inner class SendingRecyclerAdapter : RecyclerView.Adapter<SendingRecyclerAdapter.MyViewHolder>() {
        /**
         * Looks up the row's views once per holder, and RecyclerView reuses them when rows are
         * recycled.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var icon: ImageView
            var name: TextView
            var detailText: TextView
            var catProgress: ProgressBar
            var catPercentage: TextView

            init {

                // inisializing the views
                icon = itemView.findViewById<ImageView>(R.id.item_icon)
                name = itemView.findViewById<TextView>(R.id.item_name)
                detailText = itemView.findViewById<TextView>(R.id.sending_items)
                catProgress = itemView.findViewById<ProgressBar>(R.id.sending_progress)
                catPercentage = itemView.findViewById<TextView>(R.id.cat_percent)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params while RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.sending_recycler_item, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Every field is read from sendingCatList at this position, so after notifyItemChanged
            // the row shows the latest addSentData totals.
            holder.icon.setImageDrawable(sendingCatList!![position].categoryIcon)
            holder.name.text = sendingCatList!![position].categoryName
            // Shown as sent over total, each formatted by Formating, for example a sent size over
            // the category's selected size.
            holder.detailText.text = (Formating.getFileSizeIntoProperString(this@SendingActivity, sendingCatList!![position].sentSize)
                    + "/" + Formating.getFileSizeIntoProperString(this@SendingActivity, sendingCatList!![position].totalSizeSelected))
            // Cleared so the bar draws the percentage value instead of an endless animation.
            holder.catProgress.isIndeterminate = false
            holder.catProgress.progress = sendingCatList!![position].transferedPercentage
            holder.catPercentage.text = sendingCatList!![position].transferedPercentage.toString() + "%"
        }

        override fun getItemCount(): Int {
            // The list is only set in onCreate, so the row count stays fixed for the activity's
            // life.
            return sendingCatList!!.size
        }
    }
}
