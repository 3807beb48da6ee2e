#!/usr/bin/env python3
"""Writes a view binding class per layout: res/layout/x_y.xml -> learn.english.lango.databinding.XYBinding.

Usage: viewbinding.py LAYOUT_DIR OUT_DIR. Like Android's generated bindings: a constructor taking the root
and every view with an android:id (fields sorted by name), bind(view), inflate(inflater, parent, attach);
an <include> with an id becomes the included layout's binding.
"""
import os, re, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
PLAIN_VIEW = {'View', 'ViewStub', 'SurfaceView', 'TextureView'}


def camel(s, first_upper=False):
    parts = s.split('_')
    out = parts[0] + ''.join(p[:1].upper() + p[1:] for p in parts[1:])
    return out[:1].upper() + out[1:] if first_upper else out


def view_class(tag):
    if '.' in tag:
        return tag
    if tag in PLAIN_VIEW:
        return 'android.view.' + tag
    if tag == 'WebView':
        return 'android.webkit.WebView'
    return 'android.widget.' + tag


def main(layout_dir, out_dir):
    os.makedirs(out_dir, exist_ok=True)
    for name in sorted(os.listdir(layout_dir)):
        if not name.endswith('.xml'):
            continue
        layout = name[:-4]
        cls = camel(layout, True) + 'Binding'
        root = ET.parse(os.path.join(layout_dir, name)).getroot()
        root_type = 'android.view.View' if root.tag == 'merge' else view_class(root.tag)
        fields = {}
        for el in root.iter():
            vid = re.sub(r'^@\+?id/', '', el.get(A + 'id', ''))
            if not vid or el.tag in ('fragment', 'merge'):
                continue
            if el.tag == 'include':
                inc = camel(el.get('layout').split('/')[-1], True) + 'Binding'
                fields[camel(vid)] = (vid, inc, '%s.bind(root.findViewById(R.id.%s)!!)' % (inc, vid))
            elif el is root:
                fields[camel(vid)] = (vid, root_type, 'root')
            else:
                t = view_class(el.tag)
                fields[camel(vid)] = (vid, t, 'root.findViewById<%s>(R.id.%s)!!' % (t, vid))
        names = sorted(fields)
        if root.tag == 'merge':  # a merge layout inflates into its parent, as Android's bindings do
            inflate = f'''        @JvmStatic fun inflate(inflater: android.view.LayoutInflater, parent: android.view.ViewGroup): {cls} {{
            inflater.inflate(R.layout.{layout}, parent); return bind(parent)
        }}'''
        else:
            inflate = f'''        @JvmStatic fun inflate(inflater: android.view.LayoutInflater, parent: android.view.ViewGroup? = null, attach: Boolean = false): {cls} {{
            val v = inflater.inflate(R.layout.{layout}, parent, false); if (attach) parent!!.addView(v); return bind(v)
        }}'''
        params = ''.join(', val %s: %s' % (f, fields[f][1]) for f in names)
        args = ''.join(', ' + fields[f][2] for f in names)
        src = f'''package learn.english.lango.databinding

import learn.english.lango.R

class {cls}(private val rootView: {root_type}{params}) : androidx.viewbinding.ViewBinding {{
    override fun getRoot() = rootView
    companion object {{
        @JvmStatic fun bind(view: android.view.View): {cls} {{
            val root = view as {root_type}
            return {cls}(root{args})
        }}
{inflate}
    }}
}}
'''
        open(os.path.join(out_dir, cls + '.kt'), 'w').write(src)


main(*sys.argv[1:])
