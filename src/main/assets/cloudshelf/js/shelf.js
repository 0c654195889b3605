// The shelf pages' script. The books come from the app's /api on this local server; the jobs go
// through the links that the app routes, the /api and the app's bridges; an error code goes to
// alert(), which the app turns into its error dialog.
var shown = [];

function api(query, done) {
    var xhr = new XMLHttpRequest();
    xhr.open("GET", "/api/shelf?func=" + query);
    xhr.onload = function () {
        var json = JSON.parse(xhr.responseText);
        if (json.result) {
            done(json);
        } else {
            alert(json.errorCode);
        }
    };
    xhr.onerror = function () { document.getElementById("message").textContent = "B0001"; };
    xhr.send();
}

function addLink(li, label, href) {
    var a = document.createElement("a");
    a.href = href;
    a.textContent = label;
    li.appendChild(a);
    li.appendChild(document.createTextNode(" "));
}

function addButton(li, label, query, id) {
    var b = document.createElement("button");
    b.textContent = label;
    b.onclick = function () { api(query + encodeURIComponent(JSON.stringify([id])), reload); };
    li.appendChild(b);
}

function showBooks(json) {
    var list = document.getElementById("books");
    list.innerHTML = "";
    var books = json.data;
    shown = [];
    document.getElementById("message").textContent = books.length == 0 ? "No books" : "";
    for (var i = 0; i < books.length; i++) {
        var b = books[i];
        var id = b.contentsID;
        var fav = b.favoriteNum > 0;
        var hidden = b.secretFlag == 1;
        shown.push({cid: id, title: b.title});
        var li = document.createElement("li");
        var img = document.createElement("img");
        img.src = b.thumbnailPath;
        li.appendChild(img);
        var text = document.createElement("div");
        text.textContent = b.title + " / " + (b.author || "");
        li.appendChild(text);
        addLink(li, "Open", "gpbook://open?content_id=" + id);
        addLink(li, "Share", "cloudshelf://shelf/share/" + id + "/" + encodeURIComponent(b.title));
        addLink(li, "Search series", "cloudshelf://shelf/series/" + id);
        addLink(li, "Markers", "cloudshelf://shelf/markerlist/" + id);
        addButton(li, fav ? "Unfavourite" : "Favourite", "favorite&flag=" + !fav + "&param=", id);
        addButton(li, hidden ? "Unhide" : "Hide", "secret&flag=" + !hidden + "&param=", id);
        addButton(li, "Delete", "delete&param=", id);
        list.appendChild(li);
    }
}

function backup() {
    AppWebAccessUtil.pushBookmarkMarker(JSON.stringify(shown));
    reload();
}

function restore() {
    AppWebAccessUtil.pullBookmarkMarker(JSON.stringify(shown));
    AppWebAccessUtil.destroyBackupTask();
    reload();
}

function purge() {
    var r = JSON.parse(AppWebAccessUtil.hasExpiredContents());
    if (r.result) {
        r = JSON.parse(AppWebAccessUtil.deleteExpiredContents());
    }
    if (r.errorCode) {
        alert(r.errorCode);
    }
    reload();
}

window.onload = function () { reload(); };
